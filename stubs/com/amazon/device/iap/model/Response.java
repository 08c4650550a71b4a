// Stand-in for the Amazon Appstore's IAP service (com.amazon.device.iap.model): what each of the store's answers holds.
package com.amazon.device.iap.model;

public abstract class Response<S extends Enum<S>> {
    private final RequestId requestId;
    private final S requestStatus;
    private final UserData userData;

    Response(RequestId requestId, S requestStatus, UserData userData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public S getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }
}
