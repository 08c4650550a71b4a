// Stand-in for Google Play Billing (com.android.billingclient.api): a purchase that the store made.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String packageName;
    private final String productId;
    private final String purchaseToken;

    Purchase(String packageName, String productId, String purchaseToken) {
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(productId));
    }

    public String getOrderId() {
        return "order-" + purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "Purchase(" + productId + ", " + purchaseToken + ")";
    }
}
