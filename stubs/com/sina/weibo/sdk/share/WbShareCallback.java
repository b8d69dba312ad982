// Stand-in for the old Weibo SDK (not served): behaves as when the Weibo client is not installed.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
