// Stand-in for Google Play Billing (com.android.billingclient.api): told the purchases that the device owns.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
