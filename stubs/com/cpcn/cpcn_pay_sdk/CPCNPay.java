// Stand-in for the CPCN payment SDK (billing, not served): every payment answers unpaid (cancelled).
package com.cpcn.cpcn_pay_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class CPCNPay {
    private static final String TAG = "CPCNPay";

    /** Alipay through CPCN: the callback hears "6001" (not paid, cancelled) on the main loop. */
    public static void zhifubaoPay(Activity activity, String payInfo, ZhifubaoCallback callback) {
        Log.d(TAG, "zhifubaoPay: payment is not available here, order left unpaid");
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new PayResult("6001", "", "支付不可用：此环境无法完成支付")));
    }

    /** WeChat through CPCN: WeChat cannot be reached here, so no payment starts and the order stays unpaid. */
    public static void weixinPay(Activity activity, String appId, String authCode) {
        Log.d(TAG, "weixinPay: payment is not available here, order left unpaid");
    }
}
