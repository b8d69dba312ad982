// Stand-in for the QQ open SDK (not served): behaves as when QQ is not installed on the device.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
