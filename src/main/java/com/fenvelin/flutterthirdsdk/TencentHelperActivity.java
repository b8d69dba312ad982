/*
 * Bridges the Tencent QQ SDK to callers through a short-lived activity and app-local broadcasts. A
 * caller uses Helper to register a one-shot, non-exported receiver and then start this activity
 * with an "action" extra. onCreate creates the SDK instance from the qq_app_id manifest value and
 * starts a QQ share, a Qzone share or a login. The SDK answers through onActivityResult, which
 * hands the data to the matching listener; that listener packs the outcome into a UiRes,
 * broadcasts it as a Bundle under the share or login action, and finishes the activity. The
 * receiver unpacks the Bundle, unregisters itself and replays the outcome on the caller's
 * IUiListener.
 */
package com.fenvelin.flutterthirdsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHelperActivity extends Activity {
    /**
     * Created by regQQ in onCreate before any share or login call, all of which dereference it;
     * the login listener also reads its token.
     */
    Tencent mTencent;

    /**
     * Shared by QQ friend and Qzone sharing, so both kinds report under the same share action;
     * each outcome broadcasts and ends the activity.
     */
    IUiListener qqShareListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            toBroadcast(fromOnComplete(values), getShareIntentAction(TencentHelperActivity.this));
        }

        @Override
        public void onCancel() {
            toBroadcast(fromOnCancel(), getShareIntentAction(TencentHelperActivity.this));
        }

        @Override
        public void onError(UiError e) {
            toBroadcast(fromOnError(e), getShareIntentAction(TencentHelperActivity.this));
        }
    };


    /**
     * Login takes two steps: the login response arrives in doComplete, then a user-info request
     * runs with the same token, and its result is stored under "userInfo" in the login JSON before
     * one combined broadcast is sent.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(final JSONObject loginValues) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            UserInfo info = new UserInfo(TencentHelperActivity.this.getBaseContext(), mTencent.getQQToken());
            info.getUserInfo(new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    try {
                        loginValues.put("userInfo", values);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A failed merge is reported as error code 99 through this inner onError,
                        // which forwards to loginListener and so still broadcasts under the login
                        // action.
                        onError(new UiError(99, e.getMessage(), e.toString()));
                        return;
                    }

                    toBroadcast(fromOnComplete(loginValues), getLoginIntentAction(TencentHelperActivity.this));
                }

                // Cancel and error from the user-info step are forwarded to the outer listener so
                // that they reach the login receiver instead of falling into the no-op base
                // methods.
                @Override
                public void onCancel() {
                    TencentHelperActivity.this.loginListener.onCancel();
                }

                @Override
                public void onError(UiError e) {
                    TencentHelperActivity.this.loginListener.onError(e);
                }
            });
        }

        @Override
        public void onCancel() {
            toBroadcast(fromOnCancel(), getLoginIntentAction(TencentHelperActivity.this));
        }

        @Override
        public void onError(UiError e) {
            toBroadcast(fromOnError(e), getLoginIntentAction(TencentHelperActivity.this));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.log("onCreate", this);
        // Must run before the switch, because every branch except default uses mTencent.
        regQQ();

        Intent intent = getIntent();
        String action = intent.getStringExtra("action");
        // The action extra and the other extra keys read below must match the ones the
        // corresponding Helper method puts.
        switch (action) {
            case "shareQzone": {
                shareQZone(intent.getStringExtra("link"),
                        intent.getStringExtra("title"),
                        intent.getStringArrayListExtra("imageUrls"),
                        intent.getStringExtra("desc"));
                break;
            }
            case "shareFriend": {
                shareQQ(intent.getStringExtra("link"),
                        intent.getStringExtra("title"),
                        intent.getStringExtra("thumburl"),
                        intent.getStringExtra("desc"));
                break;
            }
            case "login": {
                loginQQ();
                break;
            }
            default: {
                // An unrecognized action finishes the activity at once without sending any
                // broadcast.
                finish();
            }
        }
    }

    private void regQQ() {
        String appId = Util.getMetaValue(this, "qq_app_id");
        mTencent = Tencent.createInstance(appId, getApplicationContext());
    }

    private void shareQQ(String link, String title, String thumburl, String desc) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("targetUrl", link);
        bundle.putString("summary", desc);
        bundle.putString("imageUrl", thumburl);
        bundle.putString("appName", "示例应用");
        bundle.putInt("req_type", 1);
        bundle.putInt("cflag", 0);


        mTencent.shareToQQ(this, bundle, qqShareListener);
    }

    private void shareQZone(String link, String title, ArrayList<String> imageUrls, String desc) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", link);
        // Without image URLs the imageUrl key is left out of the Bundle entirely.
        if (imageUrls != null) {
            params.putStringArrayList("imageUrl", imageUrls);
        }
        params.putString("appName", "示例应用");
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);
        mTencent.shareToQzone(this, params, qqShareListener);
    }

    private void loginQQ() {
        mTencent.login(this, "all", loginListener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.log("onActivityResult", this);
        // 11101 / 10102: login, 10103: QQ share, 10104: Qzone share
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        } else if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        } else if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        // Request codes not listed here reach no listener and are only passed on to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Base for the listeners above. onComplete is final and turns a null or empty response into a
     * cancel, so subclasses override doComplete and only ever see a non-empty JSON object; the
     * methods a subclass leaves alone do nothing.
     */
    private class BaseUiListener implements IUiListener {
        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError e) {

        }

        void toBroadcast(UiRes uiRes, String intentAction) {
            Intent intent = new Intent();
            intent.setAction(intentAction);
            // Limiting the broadcast to this package pairs with the non-exported receivers
            // registered in Helper.
            intent.setPackage(getPackageName());
            Bundle bundle = new Bundle();
            toBundle(uiRes, bundle);
            intent.putExtras(bundle);
            sendBroadcast(intent);
            // The first outcome a listener reports also closes the activity.
            finish();
        }

        @Override
        public final void onComplete(Object o) {
            if (o == null) {
                onCancel();
                return;
            }
            JSONObject jsonResponse = (JSONObject) o;
            // Example: a response of {} has length 0 and is reported as a cancel, not as a
            // completion.
            if (jsonResponse.length() == 0) {
                onCancel();
                return;
            }
            doComplete(jsonResponse);

        }
    }


    /**
     * The action embeds the app id; an id of A1 gives the plugin's full class name followed by
     * ".A1.share". Sender and receiver both build it this way, so they agree as long as they read
     * the same manifest value.
     */
    public static String getShareIntentAction(Context context) {
        String appId = Util.getMetaValue(context, "qq_app_id");
        return FlutterThirdsdkPlugin.class.getName() + "." + appId + ".share";
    }

    public static IntentFilter makeShareIntentFilter(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(getShareIntentAction(context));
        return filter;
    }

    /**
     * Same scheme as the share action but with a ".login" suffix, so login and share results never
     * match each other's filter.
     */
    public static String getLoginIntentAction(Context context) {
        String appId = Util.getMetaValue(context, "qq_app_id");
        return FlutterThirdsdkPlugin.class.getName() + "." + appId + ".login";
    }

    public static IntentFilter makeLoginIntentFilter(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(getLoginIntentAction(context));
        return filter;
    }


    // BroadcastReceiver无法传递JSONObject，通过转成json字符串传递，改成强类型的UiRes
    static class UiRes {
        String status;
        JSONObject data;
        int errorCode;
        String errorMessage;
        String errorDetail;

        /**
         * Replays the stored outcome on the caller's listener; a status other than the three known
         * strings calls nothing.
         */
        void toIUiListener(IUiListener listener) {
            switch (status) {
                case "onComplete": {
                    listener.onComplete(data);
                    break;
                }
                case "onError": {
                    listener.onError(new UiError(errorCode, errorMessage, errorDetail));
                    break;
                }
                case "onCancel": {
                    listener.onCancel();
                    break;
                }
            }
        }

    }


    /**
     * Only status and data are set; the error fields keep their defaults of 0 and null.
     */
    static UiRes fromOnComplete(JSONObject data) {
        UiRes res = new UiRes();
        res.status = "onComplete";
        res.data = data;
        return res;
    }

    static UiRes fromOnError(UiError e) {
        UiRes res = new UiRes();
        res.status = "onError";
        res.errorCode = e.errorCode;
        res.errorDetail = e.errorDetail;
        res.errorMessage = e.errorMessage;
        return res;
    }

    static UiRes fromOnCancel() {
        UiRes res = new UiRes();
        res.status = "onCancel";
        return res;
    }

    /**
     * Inverse of toBundle. Data travels as a JSON string; if it fails to parse, data stays null
     * and only a stack trace is printed. A missing errorCode reads as 0.
     */
    static UiRes fromBundle(Bundle bundle) {
        UiRes res = new UiRes();
        res.status = bundle.getString("status");
        String data = bundle.getString("data");
        if (data != null) {
            try {
                res.data = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        res.errorCode = bundle.getInt("errorCode");
        res.errorMessage = bundle.getString("errorMessage");
        res.errorDetail = bundle.getString("errorDetail");
        return res;
    }

    /**
     * Data is written only when present, so for error and cancel results fromBundle finds no data
     * key and leaves data null.
     */
    static void toBundle(UiRes res, Bundle bundle) {
        bundle.putString("status", res.status);
        if (res.data != null) {
            bundle.putString("data", res.data.toString());
        }
        bundle.putInt("errorCode", res.errorCode);
        bundle.putString("errorMessage", res.errorMessage);
        bundle.putString("errorDetail", res.errorDetail);
    }


    /**
     * Caller-side entry point. Each method registers its receiver before starting the activity, so
     * the broadcast cannot arrive before something is listening.
     */
    static class Helper {
        final Context context;
        final IUiListener iUiListener;

        /**
         * The listener is kept until a broadcast arrives and is then called from the receiver's
         * onReceive.
         */
        Helper(Context context, final IUiListener iUiListener) {
            this.context = context;
            this.iUiListener = iUiListener;
        }


        /**
         * Wraps one URL in a list. A null URL gives an empty list that is still sent, so
         * shareQZone puts an empty imageUrl list into its Bundle.
         */
        void shareQzone(String link, String title, String imageUrl, String desc) {
            ArrayList<String> list = new ArrayList<>();
            if (imageUrl != null) {
                list.add(imageUrl);
            }
            shareQzone(link, title, list, desc);
        }

        void shareQzone(String link, String title, ArrayList<String> imageUrls, String desc) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering first makes the receiver one-shot, so later broadcasts on the
                    // same action no longer reach this listener.
                    context.unregisterReceiver(this);
                    TencentHelperActivity.UiRes res = TencentHelperActivity.fromBundle(intent.getExtras());
                    res.toIUiListener(iUiListener);
                }
            };
            ContextCompat.registerReceiver(context, receiver, TencentHelperActivity.makeShareIntentFilter(context), ContextCompat.RECEIVER_NOT_EXPORTED);

            Intent intent = new Intent();
            intent.setClass(context, TencentHelperActivity.class);
            intent.putExtra("action", "shareQzone");
            intent.putExtra("link", link);
            intent.putExtra("title", title);
            intent.putExtra("imageUrls", imageUrls);
            intent.putExtra("desc", desc);
            context.startActivity(intent);
        }


        void shareFriend(String link, String title, String thumburl, String desc) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    TencentHelperActivity.UiRes res = TencentHelperActivity.fromBundle(intent.getExtras());
                    res.toIUiListener(iUiListener);
                }
            };
            // Uses the same share filter as shareQzone, so any share receiver still registered by
            // either method also receives this result.
            ContextCompat.registerReceiver(context, receiver, TencentHelperActivity.makeShareIntentFilter(context), ContextCompat.RECEIVER_NOT_EXPORTED);

            Intent intent = new Intent();
            intent.setClass(context, TencentHelperActivity.class);
            intent.putExtra("action", "shareFriend");
            intent.putExtra("link", link);
            intent.putExtra("title", title);
            intent.putExtra("thumburl", thumburl);
            intent.putExtra("desc", desc);
            context.startActivity(intent);
        }

        void login() {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    TencentHelperActivity.UiRes res = TencentHelperActivity.fromBundle(intent.getExtras());
                    res.toIUiListener(iUiListener);
                }
            };
            // Not exported: only this app's own broadcast (sent with setPackage) can answer.
            ContextCompat.registerReceiver(context, receiver, TencentHelperActivity.makeLoginIntentFilter(context), ContextCompat.RECEIVER_NOT_EXPORTED);

            Intent intent = new Intent();
            intent.setClass(context, TencentHelperActivity.class);
            // Login needs no other extras, since onCreate reads only the action for this branch.
            intent.putExtra("action", "login");
            context.startActivity(intent);
        }
    }


    /**
     * The lifecycle overrides only log through Util.log, tagged with this class's simple name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Util.log("onResume", this);
    }

    @Override
    protected void onPause() {
        Util.log("onPause", this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Util.log("onDestroy", this);
        super.onDestroy();
    }


}
