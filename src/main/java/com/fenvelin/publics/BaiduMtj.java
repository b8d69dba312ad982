package com.fenvelin.publics;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Sends a custom event to Baidu statistics, labelled with its own id.
 */
public class BaiduMtj {
    public static void onEventBaidu(Context context, String eventId) {
        StatService.onEvent(context, eventId, eventId);
    }
}
