/*
 * Answers Flutter calls on the flutter_baidu channel with StatService page and event tracking, and
 * with the app's channel value read from manifest meta-data. Attaching to the engine sets up the
 * channel, and attaching to an activity keeps the binding that every handler uses to get its
 * Activity. Each tracking handler catches any exception from StatService and then replies success
 * with null, so Dart learns only that the call was received.
 */
package elritra.fenvelin.com.elritra;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class ElriTraPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {
    /**
     * Manifest meta-data key whose value getChannel returns.
     */
    private static final String BAIDU_CHANNEL_NAME = "BaiduMobAd_CHANNEL";

    private MethodChannel channel;
    private MethodCall call;
    private MethodChannel.Result result;

    private Context applicationContext;
    private ActivityPluginBinding activityPluginBinding;

    public ElriTraPlugin() {

    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.applicationContext = binding.getApplicationContext();
        this.channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_baidu");
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        this.applicationContext = null;
        this.channel.setMethodCallHandler(null);
        this.channel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // Method names not listed here reply notImplemented, which Dart reports as a
        // MissingPluginException.
        switch (call.method) {
            case "getChannel":
                result.success(getChannelString());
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
            default:
                result.notImplemented();
        }

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activityPluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        this.activityPluginBinding = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        this.activityPluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        this.activityPluginBinding = null;
    }

    /**
     * Reads the app's own ApplicationInfo with its meta-data and returns the value under the
     * channel key as a string. String.valueOf turns a missing key into the text "null", while a
     * failed package lookup returns a real null.
     */
    private String getChannelString() {
        try {
            Activity activity = activityPluginBinding.getActivity();
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            return String.valueOf(appInfo.metaData.get(BAIDU_CHANNEL_NAME));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Records the start of a page view under the "name" argument against the current activity.
     */
    private void onPageStart(MethodCall methodCall, MethodChannel.Result result) {
        String name = methodCall.argument("name");
        try {
            StatService.onPageStart(activityPluginBinding.getActivity(), name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.success(null);
    }

    /**
     * Records the end of the named page view; any exception, including one from a missing
     * activity, is caught, so the reply is still a success.
     */
    private void onPageEnd(MethodCall methodCall, MethodChannel.Result result) {
        String name = methodCall.argument("name");
        try {
            StatService.onPageEnd(activityPluginBinding.getActivity(), name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.success(null);
    }

    private void onEvent(MethodCall methodCall, MethodChannel.Result result) {
        String eventId = methodCall.argument("eventId");
        String label = methodCall.argument("label");
        Map<String, String> attributes = methodCall.argument("map");
        try {
            // An empty or null label falls back to the event id, so eventId "share" with label ""
            // is logged with the label "share"; the count is fixed at 1 and the "map" argument
            // supplies the attributes.
            StatService.onEvent(activityPluginBinding.getActivity(), eventId,
                    TextUtils.isEmpty(label) ? eventId : label, 1, attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.success(null);
    }
}
