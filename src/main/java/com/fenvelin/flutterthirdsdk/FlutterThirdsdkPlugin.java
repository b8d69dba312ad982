/*
 * Connects the Dart channel "flutter_thirdsdk" to the WeChat, QQ, Weibo, Alipay and CPCN SDKs for
 * sharing, login and payment. onMethodCall dispatches on the method name. Share calls become an
 * ExecuteTask that runs at once or after a storage and phone-state permission prompt. Pay and
 * login calls register a non-exported broadcast receiver, send the SDK request, and answer the
 * Result from that receiver on the UI thread. Every call reads activityPluginBinding, so an
 * activity must be attached first. The WeChat api object is built lazily by regToWx and shared by
 * the support check, pay and login paths.
 */
package com.fenvelin.flutterthirdsdk;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.cpcn.cpcn_pay_sdk.CPCNPay;
import com.cpcn.cpcn_pay_sdk.PayResult;
import com.cpcn.cpcn_pay_sdk.ZhifubaoCallback;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin acts as its own channel handler, engine and activity lifecycle observer, and
 * permission-result listener, so one instance carries the channel, the activity binding and the
 * pending share task between callbacks.
 */
public class FlutterThirdsdkPlugin implements MethodCallHandler, FlutterPlugin, ActivityAware, PluginRegistry.RequestPermissionsResultListener {
  /**
   * These are the error codes sent to Dart: ERR for failures and CANCELED for a share the user
   * cancelled.
   */
  private static final String ERR = "err";
  private static final String CANCELED = "canceled";
  private Context applicationContext;
  private MethodChannel channel;
  private ActivityPluginBinding activityPluginBinding;
  private MethodChannel.Result result;
  private MethodCall call;
  /**
   * This is created on first use by regToWx and never reset, so it keeps the app id read at that
   * time for the life of the plugin.
   */
  private IWXAPI api;
  /**
   * This holds the share task waiting for the answer to permission request 123. A later share call
   * made before that answer replaces it.
   */
  private ExecuteTask task = null;

  //region impl FlutterPlugin
  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    applicationContext = binding.getApplicationContext();
    // The channel name must match the one used on the Dart side, or calls never arrive.
    channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_thirdsdk");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    applicationContext = null;
    // The handler is removed before the channel is dropped, so no call reaches the detached
    // plugin.
    channel.setMethodCallHandler(null);
    channel = null;
  }
  //endregion

  //region impl MethodCallHandler
  @Override
  public void onMethodCall(MethodCall call, @NonNull Result result) {
    // This runs before dispatch on every call so the answer for request code 123 reaches
    // onRequestPermissionsResult. It dereferences activityPluginBinding, so a call made with no
    // activity attached throws here.
    activityPluginBinding.addRequestPermissionsResultListener(this);
    final Activity activity = activityPluginBinding.getActivity();
    // Only shareLink and shareMiniApp set a task. Every other method replies or returns inside its
    // own branch, so reaching the permission check always means a share task is pending. The task
    // is local, so another call leaves a task that waits for the permission answer in its field.
    ExecuteTask task = null;
    if (call.method.equals("shareLink")) {
      task = getShareLink(activity,
              result,
              call.<String>argument("url"),
              call.<String>argument("title"),
              call.<String>argument("thumburl"),
              call.<String>argument("desc"),
              call.<String>argument("shareMedia"),
              call.<byte[]>argument("thumbData"));
    } else if (call.method.equals("shareMiniApp")) {
      task = shareMiniApp(
              activity,
              result,
              call.<String>argument("url"),
              call.<String>argument("title"),
              call.<String>argument("thumburl"),
              call.<String>argument("desc"),
              call.<String>argument("path"),
              call.<String>argument("appid"),
              call.<byte[]>argument("thumbData"));
    } else if (call.method.equals("openMiniApp")) {
      String userName = call.<String>argument("userName");
      BaseWXEntryActivity.openMiniApp(activity,
              call.<String>argument("path"),
              call.<String>argument("appid"),
              userName);
      return;
    } else if (call.method.equals("wechatpays")) {
      // wechatpays launches a WeChat mini program and waits for the pay broadcast. wechatpaycpcn
      // instead hands appid and autocode to CPCNPay and waits on the same broadcast filter.
      wechatPays(call, result);
      return;
    } else if(call.method .equals("wechatpaycpcn")){
      wechatPay(call, result);
      return;
    }else if (call.method.equals("alipay")) {
      String payInfo = call.<String>argument("payInfo");
      Log.d("TAG", "onMethodCall: "+ payInfo);
      // alipay starts its own thread because PayTask.payV2 blocks until payment ends, then posts
      // the answer back to the UI thread.
      alipay(activityPluginBinding.getActivity(), payInfo, result);
      return;
    }else if (call.method.equals("alipaycpcn")) {
      String payInfo = call.<String>argument("payInfo");
      Log.d("TAG", "onMethodCall: "+ payInfo);
      alipayCpcn(activityPluginBinding.getActivity(), payInfo, result);
      return;
    } else if (call.method.equals("isSupport")) {
      //region 判断是否支持分享
      checkIsSupport(result, call.<String>argument("shareMedia"));
      //endregion
      return;
    } else if (call.method.equals("weChatLogin")) {
      wechatLogin(call, result);
      return;
    } else if (task == null) {
      result.notImplemented();
      return;
    }

    //region 判断动态权限
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // All three permissions are requested together under code 123 when a prompt is needed.
      String[] permissions = new String[]{
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.READ_PHONE_STATE,
              Manifest.permission.READ_EXTERNAL_STORAGE,
      };
      int pid = android.os.Process.myPid();
      int uid = android.os.Process.myUid();
      // Only the write-storage and phone-state entries are checked. If both are granted no prompt
      // is shown, and if either is missing, all three are requested.
      if (activity.checkPermission(permissions[0], pid, uid) == PackageManager.PERMISSION_GRANTED
              && activity.checkPermission(permissions[1], pid, uid) == PackageManager.PERMISSION_GRANTED) {
        // The task runs at once here; only a task that waits for the answer under code 123 is
        // kept in the field.
        ExecuteTask t = task;
        task = null;
        t.run();
      } else {
        Log.d(FlutterThirdsdkPlugin.class.getCanonicalName(), "start request Permissions");
        this.task = task;
        // The code 123 must match the case in onRequestPermissionsResult, or the stored task never
        // runs.
        ActivityCompat.requestPermissions(activity, permissions, 123);
      }
    } else {
      // Below 6.0 the permissions are granted at install, so the task runs at once.
      task.run();
    }
    //endregion
  }
  //endregion

  //region impl ActivityAware
  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    this.activityPluginBinding = binding;
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Between this and onReattachedToActivityForConfigChanges the binding is null. onMethodCall
    // and the helpers dereference it without a check.
    activityPluginBinding = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    this.activityPluginBinding = binding;
  }

  @Override
  public void onDetachedFromActivity() {
    activityPluginBinding = null;
  }
  //endregion

  private void checkIsSupport(Result result, String shareMedia) {
    final Activity activity = activityPluginBinding.getActivity();
    switch (shareMedia) {
      case "wxsession":
      case "wxtimeline":
        String wechatAppId = Util.getMetaValue(activity, "wechat_app_id");
        // The api object is built on demand so isWXAppInstalled can be asked even before any pay
        // or login call.
        if (api == null) regToWx();
        result.success(api.isWXAppInstalled() && !TextUtils.isEmpty(wechatAppId));
        break;
      case "QQ":
        String qqAppId = Util.getMetaValue(activity, "qq_app_id");
        result.success(Tencent.isSupportShareToQQ(activity, false) && !TextUtils.isEmpty(qqAppId));
        break;
      case "QZONE":
        // QZONE reads the same qq_app_id key as QQ; only the SDK support check differs.
        String qzoneAppId = Util.getMetaValue(activity, "qq_app_id");
        result.success(Tencent.isSupportPushToQZone(activity) && !TextUtils.isEmpty(qzoneAppId));
        break;
      case "SINA":
        String weiboAppId = Util.getMetaValue(activity, "weibo_app_id");
        WbSdk.isWbInstall(activity);
        // For SINA the answer depends only on weibo_app_id being non-empty.
        result.success(!TextUtils.isEmpty(weiboAppId));
        break;
      default:
        // A missing or unrecognised media name ends here as notImplemented. A null shareMedia
        // never gets this far, because switching on a null string throws.
        result.notImplemented();
        break;
    }
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    Log.d(FlutterThirdsdkPlugin.class.getCanonicalName(), "onRequestPermissionsResult:" + requestCode);
    switch (requestCode) {
      case 123:
        // The pending task runs once, whatever grantResults holds. Denied permissions do not stop
        // the share; only an exception thrown by run() is reported as an error. A second answer
        // finds the field cleared and runs nothing.
        ExecuteTask t = task;
        task = null;
        if (t != null) t.onRequestPermissionsResult(permissions, grantResults);
        return true;
    }
    // Returning false for other request codes tells the plugin registry that this listener did not
    // handle them.
    return false;
  }

  /**
   * 分享链接
   *
   * @param result     插件结果
   * @param url        分享链接地址
   * @param title      分享标题
   * @param thumburl   分享图标地址
   * @param desc       分享文字描述
   * @param shareMedia 分享媒介
   * @param thumbData  分享图标数据
   * @return 任务
   */
  private ExecuteTask getShareLink(Activity activity, final Result result, final String url, final String title, final String thumburl, final String desc, final String shareMedia, final byte[] thumbData) {

    // The returned task captures the call's arguments and Result. Its run may execute inside
    // onMethodCall or later from the permission callback, so it reads the current activity from
    // the binding at run time rather than the captured one.
    return new ExecuteTask(activity, result) {
      @Override
      public void run() {
        // Both WeChat scenes share one handler. wxsession selects WXSceneSession, and wxtimeline
        // selects WXSceneTimeline.
        if ("wxsession".equals(shareMedia) || "wxtimeline".equals(shareMedia)) {
          BaseWXEntryActivity.WXShareEventHandler shareHandler = new BaseWXEntryActivity.WXShareEventHandler() {
            @Override
            void onShareSuccess(SendMessageToWX.Resp resp) {
              // Each handler callback answers the Result exactly once. The code passed to
              // result.error tells Dart whether the user cancelled or the share failed.
              Util.log("onShareSuccess");
              result.success(null);
            }

            @Override
            void onShareCancel() {
              Util.log("onShareCancel");
              result.error(CANCELED, "取消分享", null);
            }

            @Override
            void onShareFail() {
              Util.log("onShareFail");
              result.error(ERR, "分享失败", null);
            }
          };
          BaseWXEntryActivity.shareWx(activityPluginBinding.getActivity(),
                  shareHandler,
                  "wxsession".equals(shareMedia) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline,
                  url,
                  title,
                  desc,
                  thumburl,
                  "",
                  thumbData);
        } else if ("QQ".equals(shareMedia) || "QZONE".equals(shareMedia)) {
          IUiListener shareListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
              result.success(null);
            }

            @Override
            public void onError(UiError e) {
              // QQ errors pass the SDK's errorMessage as the error details, while the WeChat and
              // Weibo paths pass null.
              result.error(ERR, "分享失败", e.errorMessage);
            }

            @Override
            public void onCancel() {
              result.error(CANCELED, "取消分享", null);
            }
          };
          // The helper is given the listener, so the QQ and QZONE outcomes return through the
          // callbacks above.
          TencentHelperActivity.Helper shareHelper = new TencentHelperActivity.Helper(activityPluginBinding.getActivity(), shareListener);
          if ("QQ".equals(shareMedia)) {
            shareHelper.shareFriend(url, title, thumburl, desc);
          } else {
            shareHelper.shareQzone(url, title, thumburl, desc);
          }
        } else if ("SINA".equals(shareMedia)) {
          WeiboHelperActivity.Helper weiboHelper = new WeiboHelperActivity.Helper(activityPluginBinding.getActivity());
          weiboHelper.share(new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
              result.success(null);
            }

            @Override
            public void onWbShareCancel() {
              result.error(CANCELED, "取消分享", null);
            }

            @Override
            public void onWbShareFail() {
              result.error(ERR, "分享失败", null);
            }
          }, url, title, thumburl, null, desc);
        } else {
          // An unknown media is only rejected when the task runs, which can be after the
          // permission prompt.
          result.notImplemented();
        }
      }
    };
  }

  /**
   * 分享小程序
   *
   * @param result    插件结果
   * @param url       分享链接地址
   * @param title     分享标题
   * @param thumburl  分享图标地址
   * @param desc      分享文字描述
   * @param path      小程序路径
   * @param appid     小程序appid
   * @param thumbData 分享图标数据
   */
  private ExecuteTask shareMiniApp(Activity activity, final Result result, final String url, final String title, final String thumburl, final String desc, final String path, final String appid, final byte[] thumbData) {
    // Unlike getShareLink there is no media choice here; the task always shares a WeChat mini
    // program.
    return new ExecuteTask(activity, result) {
      @Override
      public void run() {
        BaseWXEntryActivity.WXShareEventHandler shareHandler = new BaseWXEntryActivity.WXShareEventHandler() {
          @Override
          void onShareSuccess(SendMessageToWX.Resp resp) {
            result.success(null);
          }

          @Override
          void onShareFail() {
            result.error(ERR, "分享失败", null);
          }

          @Override
          void onShareCancel() {
            result.error(CANCELED, "取消分享", null);
          }
        };
        BaseWXEntryActivity.shareMiniApp(activityPluginBinding.getActivity(), shareHandler, url, title, thumburl, desc, path, appid, thumbData);
      }
    };
  }

  /**
   * The receiver is registered before sendReq so a pay result broadcast cannot arrive before
   * anyone listens.
   */
  private void wechatPays(MethodCall call, Result result) {
    final Activity activity = activityPluginBinding.getActivity();
    final BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent i) {
        try {
          // Unregistering first makes the receiver handle a single broadcast per call.
          context.unregisterReceiver(this);
          final Bundle extras = i.getExtras();
          if (extras == null) {
            // Result methods must be called on the platform main thread, so each reply is posted
            // through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                result.error(ERR, "微信支付回调异常", null);
              }
            });
            return;
          }
          PayResp resp = new PayResp();
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // When extras are present the reply is the fixed string "data"; the bundle contents
              // are not read.
              result.success("data");
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              result.error(ERR, "微信支付回调异常", e.getMessage());
            }
          });
        }
      }
    };
    ContextCompat.registerReceiver(activity, receiver, BaseWXPayEntryActivity.makePayIntentFilter(activity), ContextCompat.RECEIVER_NOT_EXPORTED);
    // The value stored under the meta key wechat_app_ids becomes the mini program userName to
    // launch.
    String originId = Util.getMetaValue(activityPluginBinding.getActivity(), "wechat_app_ids");
    if (api == null) regToWx();
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = originId;
    req.path = call.argument("path");
    // A debug argument of true gives miniprogramType 1, and false gives 0.
    req.miniprogramType = call.<Boolean>argument("debug") ? 1 : 0;
    // Not delivered (e.g. WeChat is not installed): no pay broadcast will come, so the receiver
    // goes and the call is answered here.
    if (!api.sendReq(req)) {
      activity.unregisterReceiver(receiver);
      result.error(ERR, "微信支付异常", null);
    }
  }

  private void wechatPay(MethodCall call, Result result) {
    final Activity activity = activityPluginBinding.getActivity();
    // The receiver is anonymous, so it is unregistered only by itself when a broadcast arrives.
    ContextCompat.registerReceiver(activity, new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent i) {
        try {
          context.unregisterReceiver(this);
          final Bundle extras = i.getExtras();
          if (extras == null) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                result.error(ERR, "微信支付回调异常", null);
              }
            });
            return;
          }
          PayResp resp = new PayResp();
          // fromBundle fills the PayResp fields from the broadcast extras. The map below gives
          // Dart those fields under fixed keys.
          resp.fromBundle(extras);
          Map<String,Object> data = new HashMap<>();
          data.put("openId",resp.openId);
          data.put("errCode",resp.errCode);
          data.put("transaction",resp.transaction);
          data.put("errStr",resp.errStr);
          data.put("prepayId",resp.prepayId);
          data.put("returnKey",resp.returnKey);
          data.put("extData",resp.extData);
          Util.log("支付结果："+data.toString());
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              result.success(data);
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              result.error(ERR, "微信支付回调异常", e.getMessage());
            }
          });
        }
      }
    }, BaseWXPayEntryActivity.makePayIntentFilter(activity), ContextCompat.RECEIVER_NOT_EXPORTED);
    String appId = call.argument("appid");
    String autoCode= call.argument("autocode");

    // CPCNPay.weixinPay returns nothing checked here, so the only answer to this call comes from
    // the receiver above.
    CPCNPay.weixinPay(activityPluginBinding.getActivity(),appId,autoCode);

  }
  /**
   * Every caller checks api == null first, so this runs once per plugin instance, with the app id
   * read from the meta key wechat_app_id.
   */
  private void regToWx() {
    String appId = Util.getMetaValue(activityPluginBinding.getActivity(), "wechat_app_id");
    api = WXAPIFactory.createWXAPI(activityPluginBinding.getActivity(), appId, true);
    api.registerApp(appId);
  }

  /**
   * The login result arrives on the share intent filter from BaseWXEntryActivity rather than the
   * pay filter. The receiver turns it into a map of errCode and code.
   */
  private void wechatLogin(MethodCall call, Result result) {
    final Activity activity = activityPluginBinding.getActivity();
    final BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent i) {
        try {
          context.unregisterReceiver(this);
          final Bundle extras = i.getExtras();
          if (extras == null) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                result.error(ERR, "微信登录异常", null);
              }
            });
            return;
          }
          SendAuth.Resp resp = new SendAuth.Resp();
          // fromBundle fills errCode and code from the extras. Only those two fields are sent back
          // to Dart.
          resp.fromBundle(extras);
          Map<String,Object> data = new HashMap<>();
          data.put("errCode",resp.errCode);
          data.put("code",resp.code);
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              result.success(data);
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              result.error(ERR, "微信登录异常", e.getMessage());
            }
          });
        }
      }
    };
    ContextCompat.registerReceiver(activity, receiver, BaseWXEntryActivity.makeShareIntentFilter(activity), ContextCompat.RECEIVER_NOT_EXPORTED);
    if (api == null) regToWx();
    SendAuth.Req req = new SendAuth.Req();
    // The scope and state are sent as fixed values on every login request.
    req.scope = "snsapi_userinfo";
    req.state = "wechat_sdk_app.example";
    // As in wechatPays, a request WeChat did not get is answered here.
    if (!api.sendReq(req)) {
      activity.unregisterReceiver(receiver);
      result.error(ERR, "微信登录异常", null);
    }
  }

  /**
   * This pairs a deferred share action with its call's Result and activity, so the permission
   * callback can run the action and still report a failure to the right caller.
   */
  private abstract class ExecuteTask implements Runnable {
    final Result result;
    final Activity activity;

    private ExecuteTask(Activity activity, Result result) {
      this.result = result;
      this.activity = activity;
    }

    /**
     * The permissions and grantResults arguments are not read; the task runs whatever they hold.
     */
    void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
      try{
        run();
      }catch (Exception e){
        e.printStackTrace();
        result.error(ERR, "申请权限失败", e.getMessage());
      }
    }
  }


  /**
   * This is static and uses only its arguments, with no plugin state. Each call starts a new
   * thread.
   */
  public static void alipay(final Activity currentActivity, final String payInfo, MethodChannel.Result result) {
    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          // The map returned by payV2 is sent to Dart unchanged as the success value.
          final Map<String, String> resultX = new PayTask(currentActivity).payV2(payInfo,true);
          Util.log("支付结果："+resultX.toString());
          currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              result.success(resultX);
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
          Util.log("支付发生错误");
          currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // The literal "err" has the same value as ERR.
              result.error("err","支付发生错误",e.getMessage());
            }
          });
        }

      }
    };
    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }


  /**
   * The status string from PayResult is the whole answer. Every outcome, including failure,
   * arrives through callback.success with that code.
   */
  public static void alipayCpcn(final Activity currentActivity, final String payInfo, final MethodChannel.Result callback) {
      CPCNPay.zhifubaoPay(currentActivity, payInfo, new ZhifubaoCallback() {
        @Override
        public void onResult(PayResult result) {
          String code = result.getResultStatus();
          Log.d("com.fenvelin.user.flutterThirdsdkPlugin", "onResult: code="+code);
          // The ZhifubaoCallback thread is not controlled here, so the reply is posted to the UI
          // thread as Result requires.
          currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              callback.success(code);
            }
          });
        }
      });
  }
}
