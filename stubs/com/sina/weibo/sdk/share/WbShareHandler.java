// Stand-in for the old Weibo SDK (not served): behaves as when the Weibo client is not installed.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/** Share results come back to the activity as a new intent, which it hands to doResultIntent. */
public class WbShareHandler {
    private static final String EXTRA_FAILED = "com.sina.weibo.sdk.share.failed";
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
        registered = true;
    }

    /** With no Weibo client the share fails; the failure reaches the activity on the main loop. */
    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        Intent result = new Intent().putExtra(EXTRA_FAILED, true);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                new Instrumentation().callActivityOnNewIntent(activity, result);
            }
        });
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data != null && data.getBooleanExtra(EXTRA_FAILED, false)) {
            callback.onWbShareFail();
        }
    }
}
