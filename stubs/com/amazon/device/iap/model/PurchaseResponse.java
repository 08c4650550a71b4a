// Stand-in for the Amazon Appstore's IAP service (com.amazon.device.iap.model): the answer to a purchase.
package com.amazon.device.iap.model;

public final class PurchaseResponse extends Response<PurchaseResponse.RequestStatus> {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, NOT_SUPPORTED
    }

    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, UserData userData, Receipt receipt) {
        super(requestId, requestStatus, userData);
        this.receipt = receipt;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
