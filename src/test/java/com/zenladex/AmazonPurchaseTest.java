package com.zenladex;

import static com.zenladex.Host.await;
import static com.zenladex.Host.idle;
import static com.zenladex.Host.js;
import static com.zenladex.Host.logged;
import static com.zenladex.Host.received;
import static com.zenladex.Host.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.zenladex.iap.AmazonIapManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A build whose package name holds "amazon" hands purchases to AmazonIapManager, as these tests do. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest {
    private static final String VERIFY = "/slots/amazon_iap_verify";

    private Host.LocalServer slots;

    @Before
    public void startServer() throws Exception {
        slots = new Host.LocalServer().asSlotsServer();
    }

    @After
    public void stopServer() {
        slots.close();
    }

    private static String buyPaid(String productId, String payload, int callback) {
        PurchasingService.makeNextPurchasePaid();
        AmazonIapManager.getInstance().purchaseItem(productId, payload, callback);
        return js(callback);
    }

    @Test
    public void paidPurchaseIsVerifiedAndFulfilled() throws Exception {
        ActivityController<NewAppActivity> game = Robolectric.buildActivity(NewAppActivity.class).setup();
        slots.answer(VERIFY, "{\"code\":0,\"chips\":100}");
        assertEquals("{\"code\":0,\"chips\":100}", buyPaid("chips_100", "{\"order\":\"a-1\"}", 41));
        toastShows("Purchase complete. The chips will be added to your account shortly.");
        JSONObject data = slots.data(0);
        assertEquals("sandbox-user", data.getString("amazon_user_id"));
        assertEquals("com.zenladex", data.getString("package_name"));
        assertEquals("{\"order\":\"a-1\"}", data.getString("payload"));
        String receiptId = data.getString("receipt_id");

        // fulfilled: the store's purchase updates on the next resume no longer hand it in
        game.pause().resume();
        await(() -> logged("AmazonIapListener", "purchaseUpdatesResponseStatus (SUCCESSFUL)"));
        assertFalse(logged("AmazonIapListener", "(" + receiptId + ")"));
    }

    @Test
    public void unpaidOrUnknownUserAnswersCodeFive() {
        ActivityController<NewAppActivity> game = Robolectric.buildActivity(NewAppActivity.class).create();
        AmazonIapManager.getInstance().purchaseItem("chips_100", "", 42); // the store has told no user yet
        assertEquals("{\"code\":5}", js(42));
        toastShows("Sorry, Amazon in-app Purchasing not supported!");

        game.start().resume();
        idle(); // the store tells the user
        AmazonIapManager.getInstance().purchaseItem("chips_100", "", 43);
        assertEquals("{\"code\":5}", js(43));
        toastShows("Sorry, purchase failed!");
        assertTrue(slots.requests.isEmpty());
    }

    @Test
    public void errorTenThousandKeepsReceiptForLaterOthersFulfil() throws Exception {
        ActivityController<NewAppActivity> game = Robolectric.buildActivity(NewAppActivity.class).setup();
        slots.answer(VERIFY, "{\"code\":1,\"error_code\":10000}");
        assertEquals("{\"code\":1,\"error_code\":10000}", buyPaid("chips_500", "", 44));
        toastShows("Purchase verification failed, error code: 10000");

        // unfulfilled: the next resume hands the same receipt in again; another error code fulfils it
        slots.answer(VERIFY, "{\"code\":1,\"error_code\":7}");
        game.pause().resume();
        await(() -> received(44).size() == 2);
        assertEquals("{\"code\":1,\"error_code\":7}", received(44).get(1));
        assertEquals(slots.data(0).getString("receipt_id"), slots.data(1).getString("receipt_id"));
        toastShows("Purchase verification failed, error code: 7");

        game.pause().resume();
        await(() -> logged("AmazonIapListener", "purchaseUpdatesResponseStatus (SUCCESSFUL)"));
        Thread.sleep(300);
        assertEquals(2, slots.requests.size());
    }
}
