// Stand-in for the Bytedance AppLog SDK (not served): keeps the init config and logs events locally, nothing is sent.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {
    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        String msg = "AppLog init appId=" + initConfig.appId + " channel=" + initConfig.channel + " (events are kept local)";
        if (initConfig.logger != null) {
            initConfig.logger.log(msg, null);
        }
        Log.d("AppLog", msg);
    }
}
