/*
 * Receives WeChat SDK callbacks in an activity and offers static helpers that build and send share
 * requests. A share runs from shareWx or shareMiniApp to createMessageReq or createMiniAppReq,
 * which may first download a thumbnail. It then reaches shareWx with a finished request, which
 * registers a one-shot receiver and calls sendReq. When WeChat answers, this activity's onResp
 * packs the response into a bundle and broadcasts it inside the app on an action built from the
 * configured app id. The receiver rebuilds it, and WXShareEventHandler.onResp turns its error code
 * into success, cancel or fail.
 */
package com.fenvelin.flutterthirdsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Entry activity started by the SDK; it finishes after handling a response or a show-message
 * request.
 */
public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Per-activity SDK handle, set by regToWx in onCreate and used only there.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.log("onCreate",this);

        // Must come before handleIntent below, which calls through this field.
        api = regToWx(this);
        try {
            // Wrapped so that any exception while logging the extras does not stop handleIntent
            // from running.
            Util.printBundle(getIntent().getExtras());
        } catch (Exception e) {
            Log.d("WXPlugin","BaseWXEntryActivity onCreate handleIntent ERROR");
            e.printStackTrace();
        }
        // Dispatches the launching intent to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Util.log("onReq",this);

        // 判断 baseReq 是否为微信发送过来的 消息
        if (baseReq instanceof ShowMessageFromWX.Req) {

            // 获取小程序传递过来的具体参数
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;

            // The message's ext string is parsed as a URI so the main activity receives it as
            // intent data.
            Uri uri = Uri.parse(showReq.message.messageExt);

            Intent intent = new Intent();
            // The class is named by string and resolved in this activity's package, so no class
            // reference to it is needed here.
            intent.setClassName(BaseWXEntryActivity.this, "com.fenvelin.ecard.MainActivity");
            intent.setData(uri);
            startActivity(intent);
            // Other request types are ignored and do not finish the activity.
            finish();

        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Util.log("onResp",this);

        Intent intent = new Intent();
        intent.setAction(getShareIntentAction(this));
        // Restricts delivery to this app, matching the not-exported receiver registered in
        // shareWx.
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        // The whole response is copied into the bundle whatever its type, so the receiver must
        // know which response class to rebuild; shareWx rebuilds a SendMessageToWX.Resp.
        baseResp.toBundle(bundle);
        intent.putExtras(bundle);
        // The action comes from getShareIntentAction, the same source makeShareIntentFilter uses,
        // so the two match when both read the same app id.
        sendBroadcast(intent);

        finish();

    }

    @Override
    protected void onResume() {
        Util.log("onResume",this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Util.log("onPause",this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Util.log("onDestroy",this);
        super.onDestroy();
    }

    /**
     * Creates a fresh IWXAPI and registers the app id on every call; shareWx calls it once per
     * share, so nothing is cached between calls.
     */
    private static IWXAPI regToWx(Context context) {

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        final String appId = Util.getMetaValue(context,"wechat_app_id");

        final IWXAPI iwxApi = WXAPIFactory.createWXAPI(context, appId, true);

        // 将应用的appId注册到微信
        iwxApi.registerApp(appId);

        return iwxApi;
    }

    /**
     * For app id "abc" this gives "com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin.abc.share".
     */
    public static String getShareIntentAction(Context context){
        // Reads the app id under the same key as regToWx, so the action is tied to the registered
        // app.
        final String appId = Util.getMetaValue(context,"wechat_app_id");
        return FlutterThirdsdkPlugin.class.getName() + "."+appId+".share";
    }

    public static IntentFilter makeShareIntentFilter(Context context){
        // The filter holds only the share action, so pay broadcasts built from the same app id are
        // not delivered to share receivers.
        IntentFilter filter = new IntentFilter();
        filter.addAction(getShareIntentAction(context));
        return filter;
    }

    /**
     * 分享微信
     * @param context 需要运行在Activity 中
     * @param wxShareEventHandler
     * @param req
     */
    public static void shareWx(final Context context, final WXShareEventHandler wxShareEventHandler, SendMessageToWX.Req req) {
        // One-shot receiver: it unregisters itself on the first matching broadcast, so it delivers
        // at most one response to the handler.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                Util.log("shareWx.BroadcastReceiver.onReceive",this);
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                // Rebuilt as SendMessageToWX.Resp, the type WXShareEventHandler.onResp casts to;
                // its error code then picks success, cancel or fail.
                resp.fromBundle(intent.getExtras());
                wxShareEventHandler.onResp(resp);
            }
        };
        // Registered before sendReq, so the receiver is already listening when the response
        // broadcast is sent; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        ContextCompat.registerReceiver(context, receiver, BaseWXEntryActivity.makeShareIntentFilter(context), ContextCompat.RECEIVER_NOT_EXPORTED);
        // A false result from sendReq is reported as a share failure straight away, and the
        // receiver goes, since no answer will come.
        if (!BaseWXEntryActivity.regToWx(context).sendReq(req)) {
            context.unregisterReceiver(receiver);
            Util.log("api.sendReq fail");
            wxShareEventHandler.onShareFail();
        }
    }

    /**
     * 分享微信
     * @param context 需要运行在Activity 中
     * @param wxShareEventHandler
     * @param scene 重要 发送到聊天界面或收藏 WXSceneSession, 发送到朋友圈 WXSceneTimeline, 添加到微信个人收藏 WXSceneFavorite
     * @param shareUrl
     * @param title
     * @param description
     * @param thumbUrl
     * @param text
     * @param imgBytes
     */
    public static void shareWx(final Context context, final WXShareEventHandler wxShareEventHandler, int scene, String shareUrl, String title, String description, String thumbUrl, String text, byte[] imgBytes) {
        // Builds the request first; both an error and a null result end in onShareFail, otherwise
        // the finished request goes to the one-shot send above.
        createMessageReq(new Util.DataCallBack() {
            @Override
            void onError(Exception e) {
                wxShareEventHandler.onShareFail();
            }

            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    wxShareEventHandler.onShareFail();
                } else {
                    shareWx(context,wxShareEventHandler, (SendMessageToWX.Req) data);
                }
            }
        }, scene, shareUrl, title, description, thumbUrl, text, imgBytes);

    }
    /**
     * 转发到小程序
     * @param context
     * @param wxShareEventHandler
     * @param webpageUrl 兼容低版本的网页链接
     * @param title
     * @param thumbUrl
     * @param description
     * @param path
     * @param miniProgramId
     * @param imgBytes
     */
    public static void shareMiniApp(final Context context, final WXShareEventHandler wxShareEventHandler, String webpageUrl, String title, String thumbUrl, String description, String path, String miniProgramId, byte[] imgBytes) {
        // Same flow as the web page share, but with a mini program request, which is always sent
        // to the chat scene.
        createMiniAppReq(new Util.DataCallBack() {
            @Override
            void onError(Exception e) {
                wxShareEventHandler.onShareFail();
            }

            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    wxShareEventHandler.onShareFail();
                } else {
                    shareWx(context,wxShareEventHandler, (SendMessageToWX.Req) data);
                }
            }
        }, webpageUrl, title, thumbUrl, description, path, miniProgramId, imgBytes);

    }

    /**
     * 打开小程序
     * @param context
     * @param path
     * @param appID
     * @param username
     */
    public static void openMiniApp(Context context, String path,String appID,String username){
        // Uses the appID argument rather than the configured id and does not call registerApp;
        // nothing here reports whether the launch request was accepted.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, appID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username; // 填小程序原始id
        req.path = path;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }


    /**
     * 生成一个小程序分享请求，有图片数据时直接使用，否则下载缩略图
     */
    public static void createMiniAppReq(final Util.DataCallBack dataCallBack, final String webpageUrl, final String title, String thumbUrl, final String description, final String path, final String miniProgramId,  byte[] imgBytes) {
        // Given bytes take priority over thumbUrl; they are decoded here, so the callback runs
        // before this method returns.
        if (imgBytes != null){
            doCreateMiniAppReqInner(dataCallBack,webpageUrl,title,description,path,miniProgramId,BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length));
            return;
        }
        // Otherwise the thumbnail is fetched with Util.getBitmapAsync; an error and a null bitmap
        // both reach dataCallBack.onError, so callers see a single failure path.
        Util.getBitmapAsync(thumbUrl, new Util.DataCallBack() {
            @Override
            void onError(Exception e) {
                Util.log("下载图片失败");
                e.printStackTrace();
                dataCallBack.onError(e);
            }

            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    Util.log("下载图片失败");
                    dataCallBack.onError(new Exception("下载图片失败"));
                    return;
                }
                final Bitmap bitmap = (Bitmap) data;
                BaseWXEntryActivity.doCreateMiniAppReqInner(dataCallBack, webpageUrl, title, description, path, miniProgramId, bitmap);

            }
        });

    }

    /**
     * Wraps the mini program object in a media message with the bitmap as thumbnail and fixes the
     * scene to chat, whatever the caller wanted; the bitmap is recycled here, so callers must not
     * reuse it.
     */
    private static void doCreateMiniAppReqInner(final Util.DataCallBack dataCallBack,
                                                               String webpageUrl,
                                                               String title,
                                                               String description,
                                                               String path,
                                                               String miniProgramId,
                                                               final Bitmap bitmap) {
        // 小程序消息对象
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        // 兼容未支持小程序微信低版本
        miniProgram.webpageUrl = webpageUrl;
        // 正式版:0，测试版:1，体验版:2
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        // 小程序原始id
        miniProgram.userName = miniProgramId;
         // 小程序页面路径
        miniProgram.path = path;
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        // 小程序消息title
        msg.title = title;
        // 小程序消息descriptio
        msg.description = description;
        msg.setThumbImage(bitmap);
        // Recycled right after setThumbImage; from this point the method owns the bitmap.
        bitmap.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction= String.valueOf(System.currentTimeMillis());// 用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;// 发送到会话

        dataCallBack.onCallback(req);
    }

    /**
     * 生成一个分享请求
     *
     * @param scene 重要 发送到聊天界面或收藏 WXSceneSession, 发送到朋友圈 WXSceneTimeline, 添加到微信个人收藏 WXSceneFavorite
     */
    public static void createMessageReq(final Util.DataCallBack dataCallBack, int scene, String shareUrl, String title, String description, String thumbUrl, String text, byte[] imgBytes) {
        // Without image bytes the share is a web page with a downloaded thumbnail; with bytes it
        // is an image share, and shareUrl, title, description, thumbUrl and text go unused.
        if (imgBytes == null) {
            // An error and a null bitmap both go to dataCallBack.onError; on success the request
            // is built by doCreateMessageReqInner inside this callback.
            Util.getBitmapAsync(thumbUrl, new Util.DataCallBack() {
                @Override
                void onError(Exception e) {
                    Util.log("下载图片失败");
                    e.printStackTrace();
                    dataCallBack.onError(e);
                }

                @Override
                public void onCallback(Object data) {
                    if (data == null) {
                        Util.log("下载图片失败");
                        dataCallBack.onError(new Exception("下载图片失败"));
                        return;
                    }
                    final Bitmap bitmap = (Bitmap) data;
                    doCreateMessageReqInner(dataCallBack, scene, shareUrl,
                            title, description, text,
                            bitmap);

                }
            });
            // Returns at once; the request arrives later through the callback.
            return;
        }
        // 如果图片信息不为空，直接认为是在分享一张图片
        Util.log("如果图片信息不为空，直接认为是在分享一张图片");
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        // The thumbnail source is scaled to 80 wide by 142 tall; since its height exceeds its
        // width, bmpToByteArray then keeps the top-left 80 by 80 square.
        Bitmap sendBitmap = Bitmap.createScaledBitmap(bitmap, 80, 142, true);

        // The full-size decoded bitmap is the shared image; it is recycled once wrapped, so only
        // sendBitmap is used after this.
        WXImageObject imageObject = new WXImageObject(bitmap);
        bitmap.recycle();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // Passing true makes bmpToByteArray recycle sendBitmap itself.
        msg.thumbData = bmpToByteArray(sendBitmap, true);
        sendBitmap.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Unlike the mini program path, the caller's scene is used here.
        req.scene = scene;
        dataCallBack.onCallback(req);
    }

    /**
     * Builds a web page message with the caller's title and description and the bitmap as
     * thumbnail, recycles the bitmap, and hands the request to dataCallBack in the caller's scene.
     */
    private static void doCreateMessageReqInner(Util.DataCallBack dataCallBack,
                                                int scene,
                                                String shareUrl,
                                                String title,
                                                String description,
                                                String text,
                                                Bitmap bitmap) {
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.description = description;
        msg.title = title;
        msg.setThumbImage(bitmap);
        bitmap.recycle();

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        dataCallBack.onCallback(req);
    }


    /**
     * 把bitmap转成数组
     *
     * @param bmp
     * @param needRecycle
     * @return
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        // The square's side is the smaller dimension; when width equals height the else branch
        // uses the height, which gives the same value.
        int imageWidth = 0, imageheight = 0;
        if (bmp.getHeight() > bmp.getWidth()) {
            imageWidth = bmp.getWidth();
            imageheight = bmp.getWidth();
        } else {
            imageWidth = bmp.getHeight();
            imageheight = bmp.getHeight();
        }
        // RGB_565 drops any alpha channel before JPEG encoding.
        Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageheight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newBitmap);
        Rect rect = new Rect(0, 0, imageWidth, imageheight);
        // Source and destination are the same rectangle, so the pixels are copied unscaled from
        // the top-left corner; for example, a 200 by 100 bitmap becomes its left 100 by 100
        // square.
        canvas.drawBitmap(bmp, rect, rect, null);
        if (needRecycle) {
            bmp.recycle();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 100; the bytes come from the cropped copy, which is recycled right
        // after.
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        newBitmap.recycle();
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            imageWidth = bmp.getHeight();
            imageheight = bmp.getHeight();
        }
        return result;
    }

    /**
     * Base for handlers that only care about responses; onReq is final and does nothing, so
     * subclasses cannot handle requests.
     */
    public static abstract class WXEventHandler implements IWXAPIEventHandler {
            @Override
            public final void onReq(BaseReq baseReq) {
                // 这里是普通分享，无需处理 [第三方到微信]
            }

        }

    /**
     * Maps a share response onto three hooks; the cast in onResp requires a SendMessageToWX.Resp,
     * which shareWx's receiver always builds, and any other type would throw ClassCastException.
     */
    public static abstract class  WXShareEventHandler extends WXEventHandler{
        @Override
        public final void onResp(BaseResp baseResp) {

            SendMessageToWX.Resp response = (SendMessageToWX.Resp) baseResp;

            // Only ERR_OK counts as success and only ERR_USER_CANCEL as cancel; every other code
            // is treated as a failure.
            switch (response.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    // 分享成功
                    onShareSuccess(response);
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 分享取消
                    Util.log("WXShareEventHandler onShareCancel :" + response.errCode+","+response.errStr);
                    onShareCancel();
                    break;

                default:
                    // 分享失败
                    Util.log("WXShareEventHandler onShareFail :" + response.errCode+","+response.errStr);
                    onShareFail();
                    break;
            }
        }

        /**
         * The hooks do nothing by default and are package-private, so overriding subclasses must
         * be in this package.
         */
        void onShareCancel() {
        }

        void onShareSuccess(SendMessageToWX.Resp baseResp){
        }

        /**
         * Also called directly, with no response, when building or sending the request fails.
         */
        void onShareFail(){
        }
    }
}
