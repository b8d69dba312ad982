/*
 * Bridges a Flutter method channel to native Android features: image and video picking through
 * PictureSelector, analytics setup through AppLog and StatService, and launching the invitation
 * screens. The engine attaches the plugin, which opens the channel, and the activity lifecycle
 * callbacks keep the ActivityPluginBinding that every Activity-dependent branch reads.
 * onMethodCall saves each incoming call and its Result in fields before dispatching. The picker
 * helpers read their arguments from those fields and reply through them later, from their
 * callbacks. The invitation branch pushes its session values into GolbalValue and OkHttpManager
 * before starting an activity.
 */
package com.fenvelin.wewedding;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.GlideEngine;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.ImageLoaderUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePickersPlugin implements MethodChannel.MethodCallHandler,
        FlutterPlugin, PluginRegistry.ActivityResultListener, ActivityAware {

    private MethodChannel channel;
    /**
     * Holds the most recent call; the picker helpers read their arguments from it, so they must
     * run after onMethodCall has stored it.
     */
    private MethodCall call;
    private Context applicationContext;
    private ActivityPluginBinding activityPluginBinding;
    /**
     * Result of the most recent call; the picker callbacks read this field when they fire, not
     * when the picker was opened.
     */
    private MethodChannel.Result result;

    public ImagePickersPlugin() {

    }

    /**
     * Adding the plugin to the engine's registry makes Flutter call onAttachedToEngine, and also
     * onAttachedToActivity if an activity is already attached.
     */
    public void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(this);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.applicationContext = binding.getApplicationContext();
        // Dart code must use this same channel name for its calls to reach onMethodCall.
        this.channel = new MethodChannel(binding.getBinaryMessenger(), "zw_invitation");
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        this.applicationContext = null;
        // Clearing the handler stops messages from reaching a plugin whose context has just been
        // released.
        this.channel.setMethodCallHandler(null);
        this.channel = null;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Both are kept because the picker branches answer asynchronously from callbacks rather
        // than inside this method.
        this.call = methodCall;
        this.result = result;
        Log.d("ImagePickersPlugin", "onMethodCall: " + call.method);
        switch (call.method) {
            case "pickImages":
                PickImagesCheck();
                break;
            case "pickVideos":
                PickVideoCheck();
                break;
            case "initTikToKSdk":
                // The AppLog setup runs first, then StatService is started with the application
                // context, and only then is the call answered with null.
                initTikTokSks(call.argument("appid"),call.argument("channel"));
                StatService.start(this.applicationContext);
                result.success(null);
                break;
            case "tikTokRegister":
                tikTokSksRegister(call.argument("channel"));
                result.success(null);
                break;
            case "openInvitation":
                String modeNumber = call.argument("modeNumber");
                String userid = call.argument("userid");
                String httph = call.argument("httph");
                String httpb = call.argument("httpb");
                String clicktype = call.argument("clicktype");
                String token = call.argument("token");
                String jauth = call.argument("auth");
                // Assigning to a primitive unboxes the argument, so "debug" must be sent as a
                // bool; the same holds for maxCount and allowCrop in PickImagesCheck.
                boolean debug = call.argument("debug");
                // The same two values fill all four URL slots.
                OkHttpManager.getInstance().setHttpUrl(httph,httpb,httph,httpb);
                GolbalValue.setUserId(userid);
                GolbalValue.setModelId(modeNumber);
                GolbalValue.setJoinType(clicktype);
                GolbalValue.setToken(token);
                // This branch does not reply itself; the Result is handed to GolbalValue along
                // with the other session values, so whatever reads it from there owns the reply.
                GolbalValue.setResult(result);
                GolbalValue.setAuth(jauth);
                GolbalValue.setDebug(debug);
                // A non-empty modeNumber logs a visit event and opens that template in preview
                // mode (isBuild false, isPre true); otherwise the tab-layout screen opens with
                // isTrue set.
                if(modeNumber!=null&&!TextUtils.isEmpty(modeNumber)){
                    //添加访问埋点
                    UpdateImage.SaveEvent(activityPluginBinding.getActivity(),"tab_home","tab_home_invitation",modeNumber,null,0);
                    // Only the id is filled in; the model is stored in GolbalValue for the screen
                    // started next.
                    MouldModel model = new MouldModel();
                    model.setId(modeNumber);
                    GolbalValue.setMouldModel(model);
                    activityPluginBinding.getActivity().startActivity(new Intent(activityPluginBinding.getActivity(), InvitationMode.class).putExtra("isBuild",false).putExtra("isPre",true));
                }else{
                    activityPluginBinding.getActivity().startActivity(new Intent(activityPluginBinding.getActivity(), InvitationTablayout.class).putExtra("isTrue",true));
                }
                break;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ImagePickersPlugin", "onActivityResult: ");
        // Returning false marks the result as not consumed, so other listeners still receive it.
        return false;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activityPluginBinding = binding;

    }

    /**
     * The binding is null between detach and reattach, so an Activity-dependent call arriving then
     * has no activity to use.
     */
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
     * Opens the image gallery with a camera tile and replies with a list of file paths. For
     * example, maxCount 1 gives single-select mode, and maxCount 5 gives multi-select capped at
     * five; allowCrop false passes no crop engine.
     */
    public void PickImagesCheck() {
        int maxCount = call.argument("maxCount");
        boolean allowCrop = call.argument("allowCrop");
        PictureSelector.create(activityPluginBinding.getActivity())
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .setSelectorUIStyle(ImageLoaderUtils.getWhiteStyle())// 相册主题
                .setMaxSelectNum(maxCount)// 最大图片选择数量
                .setMinSelectNum(1)// 最小选择数量
                .setImageSpanCount(4)// 每行显示个数
                .isEmptyResultReturn(true)// 未选择数据时点击按钮是否可以返回
                .isDisplayCamera(true)//相册显示拍照
                .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())//压缩图片设置
                .setCropEngine(allowCrop ? new ImageLoaderUtils.ImageFileCropEngine(): null)//裁剪引擎
                .setSelectionMode(maxCount == 1 ? SelectModeConfig.SINGLE : SelectModeConfig.MULTIPLE) //用于多选和单选
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> selected) {
                        List<String> paths = new ArrayList<>();
                        // For each item the compressed path wins over the cropped path, which wins
                        // over the original, so an image that was both cropped and compressed
                        // reports its compressed file; an empty selection yields an empty list.
                        for (LocalMedia media : selected) {
                            if (media.isCompressed()) {
                                paths.add(media.getCompressPath());
                            } else if (media.isCut()) {
                                paths.add(media.getCutPath());
                            } else {
                                paths.add(media.getPath());

                            }
                        }

                        result.success(paths);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling replies null, which Dart can tell apart from an empty list.
                        result.success(null);
                    }
                });

    }


    /**
     * Picks at most one video and replies with a map that holds its duration under "time" as a
     * decimal string and its real path under "asset".
     */
    public void PickVideoCheck() {
        Log.d("TAG", "PickVideoCheck: ");
        PictureSelector.create(activityPluginBinding.getActivity())
                .openGallery(SelectMimeType.ofVideo())
                .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .setSelectorUIStyle(ImageLoaderUtils.getWhiteStyle())// 相册主题
                .setMaxSelectNum(1)// 最大选择数量
                .setMinSelectNum(1)// 最小选择数量
                .setImageSpanCount(4)// 每行显示个数
                .isEmptyResultReturn(true)// 未选择数据时点击按钮是否可以返回
                .isDisplayCamera(true)//相册显示拍照
                .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())//压缩设置
                .setCropEngine(new ImageLoaderUtils.ImageFileCropEngine())//裁剪引擎
                .setSelectionMode(SelectModeConfig.SINGLE) //单选
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> selected) {
                        Map<String, String> map = new HashMap<>();
                        // Each item overwrites the same two keys, so with single-select the map
                        // describes the one chosen video; an empty selection leaves the map empty.
                        for (LocalMedia media : selected) {
                            map.put("time",media.getDuration()+"");
                            map.put("asset",media.getRealPath());
                        }

                        result.success(map);
                    }

                    @Override
                    public void onCancel() {
                        result.success(null);
                    }
                });

    }

    /**
     * Builds an AppLog config for the given app id and channel with MAC address and Android ID
     * collection off and auto-tracking on. It then initializes AppLog with the current activity,
     * so an activity must be attached.
     */
    public void initTikTokSks(String appid , String tchannel) {
        InitConfig config = new InitConfig(appid, tchannel);
        config.setUriConfig(0);
        // Sends each SDK log message and its throwable to logcat.
        config.setLogger((log, throwable) -> {
            Log.d("TAG", "initTikTokSks: "+log+"___" + throwable);
        });
        config.setEnablePlay(true);
        config.setMacEnable(false);
        config.setAndroidIdEnabled(false);
        config.setAutoTrackEnabled(true);

        AppLog.init(activityPluginBinding.getActivity(), config,activityPluginBinding.getActivity());
        Log.d("TAG", "initTikTokSks: success"+"aaaa"+appid+tchannel);
    }

    public void tikTokSksRegister( String tchannel) {
       Log.d("TAG", "tikTokSksRegister: "+tchannel);
        // Reports a registration event, passing the channel string as the method and true as the
        // success flag.
        GameReportHelper.onEventRegister(tchannel,true);
    }
}
