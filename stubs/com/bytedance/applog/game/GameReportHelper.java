// Stand-in for the Bytedance AppLog SDK (not served): keeps the init config and logs events locally, nothing is sent.
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {
    private static int eventCount;

    public static void onEventRegister(String method, boolean isSuccess) {
        eventCount++;
        Log.d("AppLog", "event #" + eventCount + " register method=" + method + " success=" + isSuccess);
    }
}
