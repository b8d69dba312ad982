/*
 * A short-lived activity runs one Weibo login or share, reports the outcome as an app-local
 * broadcast, and then finishes. The nested Helper registers a one-shot receiver on an action built
 * from the weibo_app_id meta-data. It then starts this activity with an "action" extra of "login"
 * or "share", plus the share fields. onCreate sets up the SDK, the auth handler and the share
 * handler before dispatching, so both handlers exist when SDK results come back through
 * onActivityResult or onNewIntent. Each outcome sends one broadcast whose "status" extra the
 * receiver maps back onto the caller's WbShareCallback or WbAuthListener.
 */
package com.fenvelin.flutterthirdsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.ArrayList;

public class WeiboHelperActivity extends Activity{
    /**
     * Created in regWeibo, and fed result intents by both onActivityResult and onNewIntent, so
     * regWeibo must run before either of them.
     */
    WbShareHandler wbShareHandler;
    /**
     * Share outcomes become broadcasts on the share action. onBackPressed and the thumbnail
     * download path call these same methods directly, so every share outcome reaches the caller by
     * one route.
     */
    final WbShareCallback wbShareCallback=new WbShareCallback() {
        // Puts the outcome name under "status" and restricts delivery to receivers in this app's
        // package. It then finishes the activity, so each reported outcome also ends the helper.
        void toBroadcast(String status,String action){
            Intent intent=new Intent();
            intent.setAction(action);
            intent.setPackage(WeiboHelperActivity.this.getPackageName());
            Bundle b=new Bundle();
            b.putString("status",status);
            intent.putExtras(b);
            WeiboHelperActivity.this.sendBroadcast(intent);
            WeiboHelperActivity.this.finish();
        }
        @Override
        public void onWbShareSuccess() {
            Util.log("onWbShareSuccess",this);
            toBroadcast("onWbShareSuccess",getShareIntentAction(WeiboHelperActivity.this));
        }

        @Override
        public void onWbShareCancel() {
            Util.log("onWbShareCancel",this);
            toBroadcast("onWbShareCancel",getShareIntentAction(WeiboHelperActivity.this));
        }

        @Override
        public void onWbShareFail() {
            Util.log("onWbShareFail",this);
            toBroadcast("onWbShareFail",getShareIntentAction(WeiboHelperActivity.this));
        }
    };
    /**
     * Set in regWeibo; loginWeibo starts SSO through authorize, and authorizeCallBack in
     * onActivityResult completes it.
     */
    SsoHandler mSsoHandler;
    /**
     * The app id comes from the "weibo_app_id" manifest meta-data, the same key that names the
     * broadcast actions, so sender and receiver build matching actions. WbSdk.install runs before
     * the handlers are created, and registerApp readies the share handler before shareMessage is
     * called.
     */
    private void regWeibo(){
        String appid = Util.getMetaValue(this, "weibo_app_id");

        WbSdk.install(this,new AuthInfo(this,appid,"http://sns.whalecloud.com/sina2/callback","email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        mSsoHandler=new SsoHandler(this);
        wbShareHandler = new WbShareHandler(this);
        wbShareHandler.registerApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.log("onCreate",this);
        // Registration precedes the dispatch because loginWeibo and shareWeibo both use
        // mSsoHandler and wbShareHandler.
        regWeibo();
        Intent intent=getIntent();
        final String action=intent.getStringExtra("action");
        // The "action" extra is set by Helper.login or Helper.share; a value matching neither case
        // starts nothing.
        switch (action){
            case "login":
                loginWeibo();
                break;
            case "share":
                // Passes all the extras so shareWeibo can read the link, title, imageUrls, desc
                // and thumburl fields that Helper.share put there.
                shareWeibo(intent.getExtras());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.log("onActivityResult",this);
        // Both handlers are given the result: the SSO handler completes a login started by
        // authorize, and the share handler reads a share outcome from data.
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        wbShareHandler.doResultIntent(data,wbShareCallback);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.log("onResume",this);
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

    @Override
    public void onBackPressed() {
        // Back before the share has an outcome (e.g. while the thumbnail downloads) answers as a
        // cancel, so the caller's receiver still hears once; the broadcast also finishes this.
        wbShareCallback.onWbShareCancel();
    }

    /**
     * With a "thumburl" extra, the thumbnail is downloaded asynchronously and turned into bytes
     * before sharing, and a download error or a null bitmap reports a share failure, which
     * broadcasts and finishes. Without that extra, the share starts at once with no thumbnail.
     */
    private void shareWeibo(final Bundle bundle){

        final String url=bundle.getString("link");
        final String title=bundle.getString("title");
        final ArrayList<String> imgs=bundle.getStringArrayList("imageUrls");//image list is not used for the Weibo share
        final String desc=bundle.getString("desc");
        String thumbUrl=bundle.getString("thumburl");

        if(thumbUrl!=null){
            Util.getBitmapAsync(thumbUrl, new Util.DataCallBack() {
                @Override
                void onError(Exception e) {
                    wbShareCallback.onWbShareFail();
                }

                @Override
                public void onCallback(Object data) {
                    if(data==null)
                       wbShareCallback.onWbShareFail();
                    else{
                        // These bytes become the thumbData of the shared webpage object.
                        byte[] bytes= Util.bitmap2Bytes((Bitmap)data);
                        shareWeibo(url,title,null,desc,bytes);

                    }
                }
            });

        }else{
            shareWeibo(url,title,null,desc,null);
        }
    }

    /**
     * Builds one webpage message from the title, the description, the link as actionUrl and the
     * optional thumbnail bytes, with empty default text. The outcome arrives later through
     * onActivityResult or onNewIntent and reaches wbShareCallback.
     */
    private void shareWeibo(final String url, final String title, final ArrayList<String> imgs,
                            final String desc, byte[] bytes) {
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.defaultText="";
        webpageObject.description=desc;
        webpageObject.title=title;
        webpageObject.actionUrl=url;
        webpageObject.thumbData=bytes;
        weiboMultiMessage.mediaObject=webpageObject;


        wbShareHandler.shareMessage(weiboMultiMessage, false);
    }

    /**
     * Starts SSO authorization. The listener turns each outcome into a broadcast on the login
     * action with a status of onWbLoginSuccess, onWbLoginCancel or onWbLoginFail, then finishes
     * the activity.
     */
    private void loginWeibo(){
        mSsoHandler.authorize(new WbAuthListener() {
            void toBroadcast(String status, Bundle b, String action) {
                Intent intent = new Intent();
                intent.setAction(action);
                intent.setPackage(WeiboHelperActivity.this.getPackageName());
                // The status goes into the bundle the caller passed in, so the token or error
                // fields travel in the same extras.
                b.putString("status", status);
                intent.putExtras(b);
                WeiboHelperActivity.this.sendBroadcast(intent);
                WeiboHelperActivity.this.finish();
            }

            @Override
            public void onSuccess(Oauth2AccessToken token) {
                // The receiver in Helper.login passes this whole bundle to
                // Oauth2AccessToken.parseAccessToken to rebuild the token on the caller's side.
                // For example, an expiry 3,600,000 ms after now is sent as "3600".
                Bundle bundle=new Bundle();
                bundle.putString("uid",token.getUid());
                bundle.putString("access_token",token.getToken());
                // expires_in is seconds from now, while getExpiresTime is an absolute time in ms.
                bundle.putString("expires_in", String.valueOf((token.getExpiresTime() - System.currentTimeMillis()) / 1000));
                bundle.putString("refresh_token", token.getRefreshToken());
                bundle.putString("phone_num", token.getPhoneNum());
                toBroadcast("onWbLoginSuccess", bundle,getLoginIntentAction(WeiboHelperActivity.this));
            }

            @Override
            public void cancel() {
                toBroadcast("onWbLoginCancel", new Bundle(),getLoginIntentAction(WeiboHelperActivity.this));
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                Bundle b = new Bundle();
                // The code and message travel as strings and are rebuilt into a
                // WbConnectErrorMessage by the receiver in Helper.login.
                b.putString("errorCode", errorMessage.getErrorCode());
                b.putString("errorMessage", errorMessage.getErrorMessage());
                toBroadcast("onWbLoginFail", b,getLoginIntentAction(WeiboHelperActivity.this));
            }
        });
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Util.log("onNewIntent",this);
        // Handles a share outcome delivered as a new intent to this activity; onActivityResult
        // covers results delivered the other way.
        wbShareHandler.doResultIntent(intent,wbShareCallback);
    }


    /**
     * With an app id of 123 this gives
     * "com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin.123.share". The ".share" and ".login"
     * suffixes keep the two kinds of result apart.
     */
    public static String getShareIntentAction(Context context) {
        String weiboAppId = Util.getMetaValue(context, "weibo_app_id");
        return FlutterThirdsdkPlugin.class.getName() + "." + weiboAppId + ".share";
    }

    /**
     * Matches just the share action; Helper.share registers its receiver with this filter.
     */
    public static IntentFilter makeShareIntentFilter(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getShareIntentAction(context));
        return intentFilter;
    }
    /**
     * Same form as the share action but ending in ".login", so an app id of 123 gives
     * "com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin.123.login".
     */
    public static String getLoginIntentAction(Context context) {
        String weiboAppId = Util.getMetaValue(context, "weibo_app_id");
        return FlutterThirdsdkPlugin.class.getName() + "." + weiboAppId + ".login";
    }
    public static IntentFilter makeLoginIntentFilter(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getLoginIntentAction(context));
        return intentFilter;
    }
    /**
     * Caller-side entry point. Each call registers a fresh, non-exported receiver and then
     * launches the activity; the stored context is used for both registering and starting.
     */
    static class Helper{
        final Context context;
        Helper(Context context){
            this.context=context;
        }
        void share(final WbShareCallback wbShareCallback,String url,String title,String imageUrl,ArrayList<String> imgs,String desc){
            BroadcastReceiver br=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering on the first delivery makes each receiver one-shot, which
                    // matches the single broadcast the activity sends before it finishes.
                    context.unregisterReceiver(this);
                    Bundle b = intent.getExtras();
                    final String status = b.getString("status");
                    // A status outside the three share names matches no case, so the callback is
                    // not called.
                    switch (status) {
                        case "onWbShareFail":
                            wbShareCallback.onWbShareFail();
                            break;
                        case "onWbShareCancel":
                            wbShareCallback.onWbShareCancel();
                            break;
                        case "onWbShareSuccess":
                            wbShareCallback.onWbShareSuccess();
                            break;
                    }
                }
            };
            // Registered before the activity starts, so a result cannot arrive before a receiver
            // is listening. Not exported: only this app's own broadcast can answer.
            ContextCompat.registerReceiver(context,br,WeiboHelperActivity.makeShareIntentFilter(context),ContextCompat.RECEIVER_NOT_EXPORTED);
            final Intent intent = new Intent();
            intent.setClass(context, WeiboHelperActivity.class);
            intent.putExtra("action","share");
            intent.putExtra("link", url);
            intent.putExtra("title", title);
            intent.putExtra("imageUrls", imgs);
            intent.putExtra("desc", desc);
            intent.putExtra("thumburl", imageUrl);
            context.startActivity(intent);

        }
        /**
         * The login counterpart of share: it registers the login receiver, then launches the
         * activity with action "login" and no other extras.
         */
        void login(final WbAuthListener wbAuthListener){
            final BroadcastReceiver br=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    final Bundle b = intent.getExtras();
                    final String status = b.getString("status");
                    switch (status) {
                        case "onWbLoginSuccess":
                            // Rebuilds the token from the uid, access_token, expires_in,
                            // refresh_token and phone_num fields that onSuccess put in the bundle.
                            Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(b);
                            wbAuthListener.onSuccess(oauth2AccessToken);
                            break;
                        case "onWbLoginFail":
                            // The receiver rebuilds the error from the errorCode and errorMessage
                            // strings that onFailure put in the bundle.
                            String errorCode = b.getString("errorCode");
                            String errorMessage = b.getString("errorMessage");
                            wbAuthListener.onFailure(new WbConnectErrorMessage(errorCode, errorMessage));
                            break;
                        case "onWbLoginCancel":
                            wbAuthListener.cancel();
                            break;
                    }
                }
            };
            // As in share, the receiver is registered before launch and is not exported, so it is
            // listening when the result is broadcast.
            ContextCompat.registerReceiver(context,br,WeiboHelperActivity.makeLoginIntentFilter(context),ContextCompat.RECEIVER_NOT_EXPORTED);
            Intent intent=new Intent();
            intent.setClass(context,WeiboHelperActivity.class);
            intent.putExtra("action","login");
            context.startActivity(intent);
        }
    }
}
