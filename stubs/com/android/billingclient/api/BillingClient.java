// Stand-in for Google Play Billing (com.android.billingclient.api): not Google Play, and no payment is
// taken. It plays the store for the project's calls: startConnection makes the client ready; product
// details come back for each asked id; a purchase answers unpaid (USER_CANCELED), unless a test's own
// call made the next one paid: then it is PURCHASED with a fresh token, and stays owned until its
// token is consumed. Launching an owned product answers ITEM_ALREADY_OWNED. Every answer arrives later,
// on the main looper, as the store's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final BillingResult OK_RESULT = new BillingResult(BillingResponseCode.OK, "");

    // the store's side: what this device owns, by purchase token
    private static final Map<String, Purchase> owned = new ConcurrentHashMap<>();
    private static volatile boolean nextPurchasePaid;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** A test's call: the next purchase is paid. Without it, every purchase answers unpaid. */
    public static void makeNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(OK_RESULT));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>(owned.values());
        main.post(() -> responseListener.onQueryPurchasesResponse(OK_RESULT, purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        main.post(() -> responseListener.onProductDetailsResponse(OK_RESULT, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        final BillingResult answer;
        List<Purchase> purchases = null;
        if (isOwned(productId)) {
            answer = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "owned: " + productId);
        } else if (nextPurchasePaid) {
            nextPurchasePaid = false;
            Purchase purchase = new Purchase(context.getPackageName(), productId, UUID.randomUUID().toString());
            owned.put(purchase.getPurchaseToken(), purchase);
            answer = OK_RESULT;
            purchases = Collections.singletonList(purchase);
        } else {
            answer = new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid");
        }
        final List<Purchase> updated = purchases;
        main.post(() -> listener.onPurchasesUpdated(answer, updated));
        return OK_RESULT;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        final BillingResult result = owned.remove(token) != null
                ? OK_RESULT
                : new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "not owned: " + token);
        main.post(() -> responseListener.onConsumeResponse(result, token));
    }

    private static boolean isOwned(String productId) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getSkus().contains(productId)) {
                return true;
            }
        }
        return false;
    }
}
