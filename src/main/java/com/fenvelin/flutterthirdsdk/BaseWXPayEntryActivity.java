/*
 * Activity that receives WeChat payment callbacks: onCreate registers the configured app id, then
 * hands the launch intent to the SDK, which calls onReq or onResp. Requests are only logged. A
 * response is copied whole into a bundle and broadcast inside this app on an action built from the
 * app id and ending in pay, after which the activity finishes; listeners match that action with
 * makePayIntentFilter.
 */
package com.fenvelin.flutterthirdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调的Activity
 */
public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because it sets api, which handleIntent below calls through.
        regToWx();
        try {
            Util.printBundle(getIntent().getExtras());
        } catch (Exception e) {
            Log.d("WXPlugin","BaseWXPayEntryActivity onCreate handleIntent ERROR");
            e.printStackTrace();
        }
        api.handleIntent(getIntent(), this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("WXPlugin","BaseWXPayEntryActivity onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WXPlugin","BaseWXPayEntryActivity onResp");

        Intent intent = new Intent();
        intent.setAction(getPayIntentAction(this));
        // Limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        baseResp.toBundle(bundle);
        intent.putExtras(bundle);
        sendBroadcast(intent);

        finish();

    }
    @Override
    protected void onResume() {
        Log.d("WXPlugin","BaseWXPayEntryActivity onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("WXPlugin","BaseWXPayEntryActivity onPause");
        super.onPause();
    }

    private void regToWx() {

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        final String AppId = Util.getMetaValue(this,"wechat_app_id");

        api = WXAPIFactory.createWXAPI(this, AppId, true);

        // 将应用的appId注册到微信
        api.registerApp(AppId);
    }

    public static String getPayIntentAction(Context context){
        final String AppId = Util.getMetaValue(context,"wechat_app_id");
        // For app id abc this gives com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin.abc.pay,
        // which differs from the share action for the same id only in the suffix.
        return FlutterThirdsdkPlugin.class.getName() + "."+AppId+".pay";
    }

    public static IntentFilter makePayIntentFilter(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPayIntentAction(context));
        return filter;
    }
}
