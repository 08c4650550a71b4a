// Stand-in for the Amazon Appstore's IAP service (com.amazon.device.iap.model): the answer about products, which the project never asks for.
package com.amazon.device.iap.model;

public final class ProductDataResponse {
}
