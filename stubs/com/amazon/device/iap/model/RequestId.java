// Stand-in for the Amazon Appstore's IAP service (com.amazon.device.iap.model): the id of one request.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
