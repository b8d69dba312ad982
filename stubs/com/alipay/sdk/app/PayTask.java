// Stand-in for the Alipay payment SDK (billing, not served): every payment answers unpaid (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocking call, as the real one; the order is never paid here. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.d("PayTask", "payV2: Alipay is not available here, order left unpaid");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付不可用：此环境无法完成支付宝支付");
        result.put("result", "");
        return result;
    }
}
