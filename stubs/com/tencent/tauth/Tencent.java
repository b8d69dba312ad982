// Stand-in for the QQ open SDK (not served): behaves as when QQ is not installed on the device.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

/**
 * Share and login calls always get a not-installed error on the main loop, and support checks
 * return false; the QQ SDK checks the installed QQ app.
 */
public class Tencent {
    static final int CODE_NOT_INSTALLED = -1;
    static final String MSG_NOT_INSTALLED = "QQ未安装";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static boolean isSupportShareToQQ(Context context, boolean isImage) {
        return false;
    }

    public static boolean isSupportPushToQZone(Context context) {
        return false;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
    }

    /** Nothing was started for a result, so there is nothing to hand on. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }

    private static void notInstalled(IUiListener listener) {
        MAIN.post(() -> listener.onError(new UiError(CODE_NOT_INSTALLED, MSG_NOT_INSTALLED, "QQ is not installed on this device")));
    }
}
