// Stand-in for the old Weibo SDK (not served): behaves as when the Weibo client is not installed.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private final String errorCode, errorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
