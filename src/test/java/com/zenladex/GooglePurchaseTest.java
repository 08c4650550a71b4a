package com.zenladex;

import static com.zenladex.Host.await;
import static com.zenladex.Host.idle;
import static com.zenladex.Host.js;
import static com.zenladex.Host.received;
import static com.zenladex.Host.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {
    private static final String VERIFY = "/slots/google_iab_verify_v2";

    private Host.LocalServer slots;
    private ActivityController<NewAppActivity> game;

    @Before
    public void launch() throws Exception {
        slots = new Host.LocalServer().asSlotsServer();
        game = Robolectric.buildActivity(NewAppActivity.class).setup();
    }

    @After
    public void stopServer() {
        slots.close();
    }

    /** The product ids that the store says this device owns (bought and not consumed). */
    private List<String> owned() {
        List<String> products = new ArrayList<>();
        BillingClient store = BillingClient.newBuilder(game.get()).setListener((result, purchases) -> { }).build();
        store.queryPurchasesAsync(QueryPurchasesParams.newBuilder().build(), (result, purchases) -> {
            for (Purchase purchase : purchases) {
                products.addAll(purchase.getSkus());
            }
        });
        idle();
        return products;
    }

    private String buyPaid(String productId, String payload, int callback) {
        BillingClient.makeNextPurchasePaid();
        InvokeHelper.purchaseItem(productId, payload, callback);
        return js(callback);
    }

    /** The next onResume verifies what is still owned. */
    private void resume() {
        game.pause().resume();
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndAnswered() throws Exception {
        slots.answer(VERIFY, "{\"code\":0,\"chips\":5000}");
        assertEquals("{\"code\":0,\"chips\":5000}", buyPaid("chips_5000", "{\"order\":\"g-1\"}", 21));
        JSONObject data = slots.data(0);
        assertEquals("com.zenladex", data.getString("package_name"));
        assertEquals("chips_5000", data.getString("product_id"));
        assertFalse(data.getString("token").isEmpty());
        assertEquals("{\"order\":\"g-1\"}", data.getString("payload"));
        assertFalse(owned().contains("chips_5000"));

        // no payload from the game: the device id stands in
        buyPaid("chips_5000", "", 22);
        String deviceId = new JSONObject(InvokeHelper.getRegisterInfo()).getString("device_id");
        assertEquals(deviceId, new JSONObject(slots.data(1).getString("payload")).getString("device_id"));
    }

    @Test
    public void unpaidPurchaseAnswersCodeOne() {
        InvokeHelper.purchaseItem("chips_5000", "", 23);
        assertEquals("{\"code\":1}", js(23));
        assertTrue(slots.requests.isEmpty());
    }

    @Test
    public void serverErrorsDecideWhetherPurchaseIsConsumed() {
        slots.answer(VERIFY, "{\"code\":1,\"error_code\":10000}");
        assertEquals("{\"code\":1,\"error_code\":10000}", buyPaid("chips_retry", "", 24));
        toastShows("Purchase verification failed, error code: 10000");
        assertTrue(owned().contains("chips_retry"));

        slots.answer(VERIFY, "{\"code\":1,\"error_code\":3}");
        resume();
        await(() -> !owned().contains("chips_retry"));
        assertEquals(2, slots.requests.size());
    }

    @Test
    public void unreachableServerLeavesPurchaseForNextStart() throws Exception {
        slots.close();
        assertEquals("{\"code\":1}", buyPaid("chips_offline", "", 25));
        toastShows("Purchase verification failed. It will redo in your next game start.");
        assertTrue(owned().contains("chips_offline"));

        try (Host.LocalServer back = new Host.LocalServer().asSlotsServer()) {
            back.answer(VERIFY, "{\"code\":0}");
            resume();
            await(() -> !owned().contains("chips_offline"));
            assertEquals(1, back.requests.size());
        }
    }

    @Test
    public void resultWithNoPendingCallbackWaitsForGlobalCallback() throws Exception {
        // left owned by an error 10000, the purchase is verified again on resume, when no callback waits
        slots.answer(VERIFY, "{\"code\":1,\"error_code\":10000}");
        buyPaid("chips_global", "", 26);
        slots.answer(VERIFY, "{\"code\":0,\"order\":1}");
        resume();
        await(() -> !owned().contains("chips_global"));
        Thread.sleep(300); // the verification hands its result on right after consuming
        assertTrue(received(27).isEmpty());

        InvokeHelper.setGlobalPaymentSuccessCallback(27);
        assertTrue(received(27).contains("{\"code\":0,\"order\":1}"));

        // later ones go straight to it
        slots.answer(VERIFY, "{\"code\":1,\"error_code\":10000}");
        buyPaid("chips_global", "", 28);
        slots.answer(VERIFY, "{\"code\":0,\"order\":2}");
        resume();
        await(() -> received(27).contains("{\"code\":0,\"order\":2}"));
    }
}
