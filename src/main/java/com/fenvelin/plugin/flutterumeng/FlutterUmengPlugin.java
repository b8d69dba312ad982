/*
 * Bridges a Flutter method channel named "flutter_umeng" to MobclickAgent analytics calls. The
 * engine binding supplies the channel and the application context. The activity binding, kept and
 * cleared through the ActivityAware callbacks, supplies the Activity that getChannel and onEvent
 * hand to the SDK. onMethodCall dispatches on the method name, each handler replies to its Result
 * once, and unknown names get notImplemented.
 */
package com.fenvelin.plugin.flutterumeng;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.utils.UMUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Map;

public class FlutterUmengPlugin implements MethodCallHandler, FlutterPlugin,ActivityAware{
    private Context applicationContext;
    private MethodChannel channel;
    /**
     * Set by the attach and reattach callbacks and cleared by both detach callbacks; getChannel
     * and onEvent call getActivity on it, so those calls need an attached activity.
     */
    private ActivityPluginBinding activityPluginBinding;
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        applicationContext = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_umeng");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Removing the handler stops the detached engine's channel from routing calls to this
        // instance.
        applicationContext = null;
        channel.setMethodCallHandler(null);
        channel=null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activityPluginBinding=binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activityPluginBinding=null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activityPluginBinding=binding;
    }

    @Override
    public void onDetachedFromActivity() {
        activityPluginBinding=null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "getChannel":
                result.success(UMUtils.getChannel(activityPluginBinding.getActivity()));
                break;
            case "onPageStart":
                onPageStart(call, result);
                break;
            case "onPageEnd":
                onPageEnd(call, result);
                break;
            case "onEvent":
                onEvent(call, result);
                break;
            case "onProfileSignIn":
                onProfileSignIn(call, result);
                break;
            case "onProfileSignOff":
                onProfileSignOff(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void onProfileSignOff(@NonNull MethodCall call, Result result) {
        MobclickAgent.onProfileSignOff();
        result.success(null);
    }

    /**
     * A missing or empty userId replies with error code "ERROR" and message "userId" and records
     * nothing. When platform is non-empty, the two-argument sign-in records it with the user id;
     * otherwise the one-argument form is used.
     */
    private void onProfileSignIn(@NonNull MethodCall call, Result result) {
        String userId = call.argument("userId");
        String platform = call.argument("platform");
        if (TextUtils.isEmpty(userId)) {
            result.error("ERROR", "userId", null);
            return;
        }
        if (TextUtils.isEmpty(platform))
            MobclickAgent.onProfileSignIn(userId);
        else
            MobclickAgent.onProfileSignIn(platform, userId);
        result.success(null);
    }

    /**
     * Any exception from MobclickAgent is printed and swallowed, so the Dart side gets success
     * whether or not the page start was recorded.
     */
    private void onPageStart(@NonNull MethodCall call, Result result) {
        String name = call.argument("name");
        try {
            MobclickAgent.onPageStart(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        result.success(null);
    }

    /**
     * Mirrors onPageStart: the same "name" argument is passed, exceptions are printed, and the
     * reply is success either way.
     */
    private void onPageEnd(@NonNull MethodCall call, Result result) {
        String name = call.argument("name");
        try {
            MobclickAgent.onPageEnd(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        result.success(null);
    }

    /**
     * Sends an event id and an untyped "map" of attributes from the Dart arguments along with the
     * current Activity. Failures are printed, and the reply is success regardless.
     */
    private void onEvent(@NonNull MethodCall call, Result result) {
        String eventId = call.argument("eventId");
        Map map = call.argument("map");
        try {
            MobclickAgent.onEventObject(activityPluginBinding.getActivity(), eventId, map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        result.success(null);
    }


}
