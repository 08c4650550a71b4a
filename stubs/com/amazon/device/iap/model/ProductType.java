// Stand-in for the Amazon Appstore's IAP service (com.amazon.device.iap.model): the kinds of product.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
