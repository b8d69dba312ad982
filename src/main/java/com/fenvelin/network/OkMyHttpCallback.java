/*
 * Receives a request's result: data text, or an error code and message.
 */
package com.fenvelin.network;

public interface OkMyHttpCallback {

    void onSuccess(String result);

    void onFail(int errCode, String errMsg);

}
