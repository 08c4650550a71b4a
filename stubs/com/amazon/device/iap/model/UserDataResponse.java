// Stand-in for the Amazon Appstore's IAP service (com.amazon.device.iap.model): the answer to getUserData.
package com.amazon.device.iap.model;

public final class UserDataResponse extends Response<UserDataResponse.RequestStatus> {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    public UserDataResponse(RequestId requestId, RequestStatus requestStatus, UserData userData) {
        super(requestId, requestStatus, userData);
    }
}
