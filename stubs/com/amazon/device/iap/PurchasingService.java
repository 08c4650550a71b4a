// Stand-in for the Amazon Appstore's IAP service (com.amazon.device.iap): not Amazon's store, and no
// payment is taken. Answers go to the registered listener, later, on the main looper. getUserData
// answers a sandbox user. A purchase answers unpaid (FAILED), unless a test's own call made the next
// one paid: then it answers a CONSUMABLE receipt, which stays unfulfilled until notifyFulfillment
// gets FULFILLED; getPurchaseUpdates answers the unfulfilled ones.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = true;

    private static final UserData SANDBOX_USER = new UserData("sandbox-user", "US");
    // the store's side: receipts not yet fulfilled, by receipt id
    private static final Map<String, Receipt> unfulfilled = new ConcurrentHashMap<>();
    private static volatile boolean nextPurchasePaid;
    private static PurchasingListener listener;

    /** A test's call: the next purchase is paid. Without it, every purchase answers unpaid. */
    public static void makeNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        final PurchasingListener to = listener;
        answer(() -> to.onUserDataResponse(new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, SANDBOX_USER)));
        return requestId;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final PurchasingListener to = listener;
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, SANDBOX_USER, new ArrayList<>(unfulfilled.values()));
        answer(() -> to.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final PurchasingListener to = listener;
        final PurchaseResponse response;
        if (nextPurchasePaid) {
            nextPurchasePaid = false;
            Receipt receipt = new Receipt(UUID.randomUUID().toString(), ProductType.CONSUMABLE);
            unfulfilled.put(receipt.getReceiptId(), receipt);
            response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, SANDBOX_USER, receipt);
        } else {
            response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, SANDBOX_USER, null);
        }
        answer(() -> to.onPurchaseResponse(response));
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            unfulfilled.remove(receiptId);
        }
    }

    private static void answer(Runnable deliver) {
        new Handler(Looper.getMainLooper()).post(deliver);
    }
}
