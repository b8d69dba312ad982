/*
 * Broadcast receiver that only writes a debug log line each time it receives a broadcast.
 */
package com.fenvelin.ecard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("WXPlugin","收到微信发送的注册广播");

    }
}
