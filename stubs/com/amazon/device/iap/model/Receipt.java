// Stand-in for the Amazon Appstore's IAP service (com.amazon.device.iap.model): the receipt of a purchase.
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;
    private final ProductType productType;

    public Receipt(String receiptId, ProductType productType) {
        this.receiptId = receiptId;
        this.productType = productType;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return false;
    }
}
