// Stand-in for the Amazon Appstore's IAP service (com.amazon.device.iap.model): the answer to getPurchaseUpdates.
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse extends Response<PurchaseUpdatesResponse.RequestStatus> {
    public enum RequestStatus {
        SUCCESSFUL, FAILED
    }

    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, UserData userData, List<Receipt> receipts) {
        super(requestId, requestStatus, userData);
        this.receipts = receipts;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return false;
    }
}
