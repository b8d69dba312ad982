/*
 * Runs the login screen, which signs a user in by one of three routes: phone number plus SMS code,
 * one-key carrier verification through JVerificationInterface, or WeChat authorization. Each route
 * ends in a server login call whose token and user ID go to updateToken, which exchanges the token
 * for a bearer credential, loads the user record into GolbalValue, saves it, returns result 101
 * and closes the screen. A WeChat code found in the static wxCode on resume is looked up first. An
 * account without a phone switches the screen into bind mode, where the SMS form sends the stored
 * openId. Text watchers mirror the inputs into fields, a captcha popup comes before each SMS
 * request, and a Timer drives the resend countdown through a main-thread Handler.
 */
package com.fenvelin.ecard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.view.LoadingDialogUtil;
import com.luck.picture.lib.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every clickable view registered in initView is
 * handled by the view-id switch in onClick.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {
    private EditText etCode, etPhone;
    private TextView tvGetCode, tvPrivacy,tvOnekey,tvBind;
    private Button btnLogin;
    private ImageView imPric, imDel;
    /**
     * phone and code always hold the current text of the two inputs; showCode tracks the get-code
     * label and gates onClick, because only the two idle labels allow a new request while the
     * countdown label "60s" blocks it.
     */
    private String phone = "", code = "",showCode="获取验证码";
    /**
     * isCheckPrivacy mirrors the agreement checkbox; isLoginBtn is true only while showLoginBtn
     * finds an 11-character phone and a 4-character code.
     */
    private boolean isCheckPrivacy = false,isLoginBtn=false;
    /**
     * timer is replaced on each successful code request, and timeNumber is the remaining seconds
     * it counts down, read by mhandler for the label.
     */
    private Timer timer;
    private int timeNumber = 60;
    private LinearLayout linear;
    /**
     * The same app ID is used both to create the WeChat API object and to register the app with
     * WeChat.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Manifest meta-data key whose value is sent as appChannel and appChannels in every login
     * request.
     */
    private static final String UMENG_CHANNEL_NAME = "UMENG_CHANNEL";
    /**
     * Public and static, so the WeChat API object created in initView can be reached outside this
     * activity instance.
     */
    public static IWXAPI iwxapi;
    /**
     * When it is non-null, onResume sends it to the server; it is cleared only after a successful
     * lookup.
     */
    public  static String wxCode=null;//微信登陆后获取的code

    /**
     * True while the screen is in phone-binding mode after a WeChat login that returned no phone;
     * initBindView reads it to switch the layout.
     */
    private  boolean isBindPhone=false;
    private String openIdbind="";//绑定微信手机号时的openID
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Lets the layout extend under the status bar, and the next two lines make that bar
        // transparent so the background shows through.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        initView();
    }

    /**
     * Wires up every view, then configures and starts one-key login, and registers the app with
     * WeChat.
     */
    private void initView() {
        tvPrivacy = findViewById(R.id.tv_login_privacy);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // The sentence is 27 characters long: the first 7 are the lead-in, characters 7 to 17 are
        // the first bracketed agreement title and 17 to 27 are the second, which is why the spans
        // below use those offsets.
        builder.append("我已阅读并同意《如意请柬服务协议》《如意请柬隐私协议》");
        builder.setSpan(new URLSpan("https://m.app.example/landing/landingPage/wishInfo.html"), 7, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new URLSpan("https://m.app.example/landing/landingPage/wishPolicy.html"), 17, 27, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Colors the same two ranges as the link spans so that each agreement title looks like a
        // link.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff405f")),7, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff405f")),17,27, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPrivacy.setText(builder);
        // Without LinkMovementMethod, taps on the URLSpans would not open their links.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvBind = findViewById(R.id.tv_login_bindtip);

        etPhone = findViewById(R.id.et_login_phone);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refreshes phone and re-evaluates whether the login button is
                // enabled; the code watcher below does the same for code.
                phone = s.toString();
                showLoginBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCode = findViewById(R.id.et_login_code);
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                code = s.toString();
                showLoginBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvGetCode = findViewById(R.id.tv_login_getcode);
        tvGetCode.setOnClickListener(this);
        imPric = findViewById(R.id.im_login_check);
        imPric.setOnClickListener(this);
        imDel = findViewById(R.id.im_login_bind_del);
        imDel.setOnClickListener(this);
        btnLogin = findViewById(R.id.btn_login_login);
        btnLogin.setOnClickListener(this);
        tvOnekey = findViewById(R.id.tv_login_onekey);
        tvOnekey.setOnClickListener(this);
        linear=findViewById(R.id.linear_bottom_view);
        // Applies the layout for the current mode, which is normal login at startup because
        // isBindPhone starts false.
        initBindView();
        findViewById(R.id.im_login_weixin).setOnClickListener(this);
        // Draws the checkbox in its unchecked state, since isCheckPrivacy starts false.
        showImageCheck();

        //极光
        jverLogin();
        //微信登陆
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        // 将该app注册到微信
        iwxapi.registerApp(WX_APP_ID);
        // If the current network cannot do carrier verification, the one-key entry is hidden but
        // keeps its space in the layout.
        boolean verifyEnable = JVerificationInterface.checkVerifyEnable(this);
        if (!verifyEnable) {
            //在当前手机网络环境下不支持认证
            Log.d("JVerificationInterface", "当前网络环境不支持认证");
            tvOnekey.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("TAG", "onResume: " );
        // A code waiting here means the user has returned from WeChat authorization, so it is
        // exchanged for the account on resume.
        if(wxCode!=null){
            loginHttpWechat();
        }
    }

    /**
     * Switches between the two modes: bind mode hides the bottom login options, labels the button
     * as confirm and shows the bind tip; normal mode restores them.
     */
    void initBindView(){
        if(isBindPhone){
            imDel.setVisibility(View.VISIBLE);
            linear.setVisibility(View.INVISIBLE);
            btnLogin.setText("确定");
            tvBind.setVisibility(View.VISIBLE);
        }else{
            imDel.setVisibility(View.VISIBLE);
            linear.setVisibility(View.VISIBLE);
            btnLogin.setText("登录");
            tvBind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each route that signs in without binding first needs privacy consent; if the box is
        // unchecked, a popup asks, and accepting it ticks the box and then continues the same
        // action.
        switch (v.getId()) {
            case R.id.tv_login_getcode:
                // Only the idle labels ("get code" and "get again") allow a request; during the
                // countdown showCode holds "60s", so taps do nothing.
                if(showCode=="获取验证码" || showCode=="重新获取"){
                    // Only an 11-character phone goes on to the captcha; any other length shows a
                    // toast asking for a correct number.
                    if(phone.length()==11){
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        // The captcha popup returns JSON with ticket and randstr on success, and
                        // both are passed to getVerify with the current phone.
                        PopupWindows.showPopupWindowCodeVersion(Login.this, new PopupWindows.OnCallBackPopupWindow() {
                            @Override
                            public void callBack(boolean b, String info) {
                                if(b){
                                    try {
                                        JSONObject j=new JSONObject(info);
                                        getVerify(phone,j.getString("ticket"),j.getString("randstr"));
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            }
                        });
                    }else{
                        ToastUtils.showToast(Login.this,"请输入正确的手机号");
                    }
                }
                 break;
            case R.id.im_login_check:
                // Toggles consent and redraws the checkbox image to match.
                isCheckPrivacy = !isCheckPrivacy;
                showImageCheck();
                break;
            case R.id.im_login_bind_del:
                // In bind mode the close icon drops back to normal login mode; otherwise it closes
                // the screen.
                if(isBindPhone){
                    isBindPhone=false;
                    initBindView();
                }else{
                    finish();
                }
                break;
            case R.id.tv_login_onekey:
                if (isCheckPrivacy) {
                    jverLogin();
                }else{
                    PopupWindows.showPopupWindowSavePrivacy(Login.this, new PopupWindows.OnCallBackPopupWindow() {
                        @Override
                        public void callBack(boolean b, String info) {
                            if(b){
                                isCheckPrivacy=true;
                                showImageCheck();
                                jverLogin();
                            }
                        }
                    });
                }
                break;
            case R.id.btn_login_login://登录
                // Taps are ignored until showLoginBtn has seen valid phone and code lengths.
                if(isLoginBtn){
                    // Binding a phone to a WeChat account skips the privacy check that normal SMS
                    // login requires.
                    if(isBindPhone){
                        loginHttp();
                    }else{
                        if (isCheckPrivacy) {
                            loginHttp();
                        }else{
                            PopupWindows.showPopupWindowSavePrivacy(Login.this, new PopupWindows.OnCallBackPopupWindow() {
                                @Override
                                public void callBack(boolean b, String info) {
                                    if(b){
                                        isCheckPrivacy=true;
                                        showImageCheck();
                                        loginHttp();
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.im_login_weixin:
                if(isCheckPrivacy){
                    wxLogin();
                }else{
                    PopupWindows.showPopupWindowSavePrivacy(Login.this, new PopupWindows.OnCallBackPopupWindow() {
                        @Override
                        public void callBack(boolean b, String info) {
                            if(b){
                                isCheckPrivacy=true;
                                showImageCheck();
                                wxLogin();
                            }
                        }
                    });
                }

                break;

        }
    }

    /**
     * Requests an SMS code for the phone, adding the captcha ticket and randstr only when ticket
     * is non-null; success starts the countdown, and failure either re-runs the captcha or shows
     * the server message.
     */
    void getVerify(String phone, String ticket, String randStr) {
        LoadingDialogUtil.getInstance().showLoadingDialog(this);
        Map<String, String> m = new HashMap<>();
        m.put("phone", phone);
        if (ticket != null) {
            m.put("ticket", ticket);
            m.put("randstr", randStr);
        }
        // Sends the SMS code request as a GET with the captcha fields as parameters.
        OkHttpManager.getInstance().HttpRequestUrlGet(OkHttpManager.API_URL + "/app-api/sms/v5/send/verify", m, true, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                // The countdown starts only after the server accepts the request, so a failed
                // request leaves the label tappable.
                dowanshow();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                ToastUtils.showToast(Login.this,"获取成功");
            }

            @Override
            public void onFail(int code, String response) {
                // For failure code 800003 the captcha is shown again, and passing it calls
                // getVerify once more with the same phone and a fresh ticket; any other code
                // closes the loader and shows the response text.
                if(code==800003){
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    PopupWindows.showPopupWindowCodeVersion(Login.this, new PopupWindows.OnCallBackPopupWindow() {
                        @Override
                        public void callBack(boolean b, String info) {
                            if(b){
                                try {
                                    JSONObject j=new JSONObject(info);
                                    getVerify(phone,j.getString("ticket"),j.getString("randstr"));
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                    });
                }else {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    ToastUtils.showToast(Login.this, response);
                }
            }
        });
    }


    /**
     * Swaps the checkbox image so that it always matches isCheckPrivacy.
     */
    void showImageCheck() {
        if (!isCheckPrivacy) {
            imPric.setImageResource(R.mipmap.login_page_checks);
        } else {
            imPric.setImageResource(R.mipmap.login_page_check);
        }
    }

    void showLoginBtn(){
        // Both lengths must match exactly: an 11-character phone with a 3-character code leaves
        // the button disabled, and adding a 4th character enables it and switches its background.
        if(phone.length()==11 &&  code.length()==4){
            isLoginBtn=true;
            btnLogin.setBackgroundResource(R.drawable.shape_button_oneds);
        }else {
            isLoginBtn=false;
            btnLogin.setBackgroundResource(R.drawable.shape_button_onedd);
        }
    }

    /**
     * Logs in with phone and SMS code; in bind mode the same request also carries the WeChat
     * openId, so one call both logs in and links the account.
     */
    void loginHttp(){
        LoadingDialogUtil.getInstance().showLoadingDialog(this);
        try {
            // Reads the channel from manifest meta-data; String.valueOf turns a missing value into
            // the text "null", and the package version name is sent with it.
            String channelName = String.valueOf(getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.get(UMENG_CHANNEL_NAME));
            PackageInfo packageInfo = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            String version = packageInfo.versionName;
            Map<String,String> m=new HashMap<>();
            m.put("msisdn",phone);
            m.put("verifyCode",code);
            m.put("appChannel",channelName);
            m.put("appChannels",channelName);
            m.put("channel","CARD_LOGIN");
            m.put("version",version);

            // openIdbind is empty unless a WeChat lookup has put the screen in bind mode, so
            // normal SMS login sends an empty openId.
            m.put("openId",openIdbind==null?"":openIdbind);
            m.put("appleOpenId","");
            m.put("locationName","");
            m.put("eid","");
            // On success the returned token and userId go to updateToken, which finishes the
            // login; on failure the loader closes and the server message is shown.
            OkHttpManager.getInstance().HttpRequestUrlGet(OkHttpManager.API_URL + "/app-api/user/v3/login", m, true, new OkMyHttpCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject j=new JSONObject(response);
                        updateToken(j.getString("token"),j.getString("userId"));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onFail(int code, String response) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    ToastUtils.showToast(Login.this,response);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the user's membership in the background and sets the unlock-all flag when a member
     * record exists; a failure is only logged.
     */
    void getUserMember() {
        Map<String, String> m = new HashMap<>();
        // Reads the userId that updateToken stores just before calling this method, so the call
        // must come after that step.
        m.put("userId", GolbalValue.getUserId());
        m.put("lockType", "1");
        OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/user/v1/getUserMember", m, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("TAG", "onSuccess: "+response);
                // The server can answer with an empty body or the literal text "null"; both are
                // skipped, and only a record with a non-empty id sets the flag.
                if(response!=null && !"null".equals(response)){
                    try {
                        JSONObject j=new JSONObject(response);
                        if(j.has("id") && j.getString("id")!=null && !j.getString("id").isEmpty()){
                            GolbalValue.setIsUnlockAll(true);
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

            }

            @Override
            public void onFail(int code, String response) {
                Log.d("TAG", code+"onFail: "+response);
            }
        });
    }

    /**
     * 获取微信登陆后的code值，先验证是否已绑定并获取手机号登陆
     */
    void loginHttpWechat() {
        // Exchanges the WeChat code for the account: if the account already has a phone it logs in
        // directly, otherwise the screen switches to bind mode.
        LoadingDialogUtil.getInstance().showLoadingDialog(this);
        Map<String, String> m = new HashMap<>();
        m.put("wechatAppType", "CARD_APP");
        m.put("code", wxCode);
        OkHttpManager.getInstance().HttpRequestUrlGet(OkHttpManager.API_URL + "/app-api/user/v1/getWechatUserByCode", m, true, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                // Clears the code so the next onResume does not send it again; on failure it stays
                // set and the next resume retries.
                wxCode=null;
                try {
                    JSONObject j=new JSONObject(response);
                    // A returned msisdn means the WeChat account is already linked to a phone, so
                    // login goes ahead with that phone and openId.
                    if(j.has("msisdn")){
                        bindWechatLogin(j.getString("openId"),j.getString("msisdn"));
                    }else{
                        // With no phone, the openId is kept for loginHttp and the screen switches
                        // to bind mode so the user can enter a phone and SMS code.
                        openIdbind=j.getString("openId");
                        isBindPhone=true;
                        initBindView();
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFail(int code, String response) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                ToastUtils.showToast(Login.this,response);
            }
        });
    }

    /**
     * Logs in with a WeChat openId and its bound phone, using no SMS code, and passes the result
     * to updateToken like the other routes.
     */
    private void bindWechatLogin(String openId,String msisdn) throws PackageManager.NameNotFoundException {
        String channelName = String.valueOf(getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.get(UMENG_CHANNEL_NAME));
        PackageInfo packageInfo = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
        String version = packageInfo.versionName;
        Map<String,String> m=new HashMap<>();
        m.put("msisdn",msisdn);
        m.put("appChannel",channelName);
        m.put("appChannels",channelName);
        m.put("channel","CARD_LOGIN");
        m.put("version",version);

        m.put("openId",openId);
        m.put("appleOpenId","");
        m.put("locationName","");
        m.put("eid","");
        // Uses a separate login endpoint from the SMS route, with the same channel and version
        // fields.
        OkHttpManager.getInstance().HttpRequestUrlGet(OkHttpManager.API_URL + "/app-api/user/v5/login", m, true, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject j=new JSONObject(response);
                    updateToken(j.getString("token"),j.getString("userId"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFail(int code, String response) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                ToastUtils.showToast(Login.this,response);
            }
        });
    }

    /**
     * 一键登录操作
     */
    private void bindOnekey(String loginToken) throws PackageManager.NameNotFoundException {
        // Logs in with the token returned by one-key verification; because the response holds only
        // the token, a second request fetches the userId before updateToken.
        LoadingDialogUtil.getInstance().showLoadingDialog(this);
        String channelName = String.valueOf(getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.get(UMENG_CHANNEL_NAME));
        PackageInfo packageInfo = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
        String version = packageInfo.versionName;
        Map<String,String> m=new HashMap<>();
        m.put("loginToken",loginToken);
        m.put("appChannel",channelName);
        m.put("appChannels",channelName);
        m.put("channel","CARD_LOGIN");
        m.put("version",version);
        m.put("locationName","");
        m.put("eid","");
        // The request carries loginToken instead of a phone and code.
        OkHttpManager.getInstance().HttpRequestUrlGet(OkHttpManager.API_URL + "/app-api/user/v4/login", m, true, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject j=new JSONObject(response);
                    String tokenCode=j.getString("token");
                    // Stores the new token globally before the base-info request, which sends no
                    // parameters of its own.
                    GolbalValue.setToken(tokenCode);
                    // The userId from base info and the token from the login response are then
                    // passed to updateToken together.
                    OkHttpManager.getInstance().HttpRequestUrlGet(OkHttpManager.API_URL + "/app-api/user/v1/get/base/info", null, true, new OkMyHttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject j=new JSONObject(response);
                                updateToken(tokenCode,j.getString("userId"));
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onFail(int code, String response) {
                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                            ToastUtils.showToast(Login.this,response);
                        }
                    });
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFail(int code, String response) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                ToastUtils.showToast(Login.this,response);
            }
        });
    }


    /**
     * 更新token信息
     * @param tokenLoading 用于获取用户信息时使用
     * @param zwId  根据用户userID 获取
     */
    private void updateToken(String tokenLoading,String zwId){
        // Final step shared by all login routes: exchanges the app token for an access token,
        // fetches the user by ID, stores both in GolbalValue, then persists the login and closes
        // the screen.
        Map<String, String> map = new HashMap<>();
        map.put("updateToken", "true");
        map.put("token", tokenLoading);
        // Posts the app token with updateToken=true to get an access token in exchange.
        OkHttpManager.getInstance().HttpRequestUrlPostMate("/auth/uaa/old/token", map, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFail(int code, String response) {
                // The response is parsed for access_token, which is stored with a "bearer " prefix
                // as the auth value, along with the app token.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    GolbalValue.setAuth("bearer " + jsonObject.getString("access_token"));
                    GolbalValue.setToken(tokenLoading);
                    Map<String, String> m = new HashMap<>();
                    m.put("zwId", zwId);
                    // Looks up the user record by the ID returned from the login call; a parse
                    // failure closes the loader and shows the raw response.
                    OkHttpManager.getInstance().HttpRequestUrlGet("/user/v1/get_users_by_zwid", m, true, new OkMyHttpCallback() {
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onFail(int code, String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // The record's id and phone become the signed-in user's identity
                                // in GolbalValue; later steps read them.
                                GolbalValue.setUserId(json.getString("id"));
                                GolbalValue.setLoginPhone(json.getString("phone"));
                                LoadingDialogUtil.getInstance().closeLoadingDialog();
                                ToastUtils.showToast(Login.this,"登录成功");
                                // Runs after setUserId because getUserMember reads the ID from
                                // GolbalValue; its result arrives on its own and only updates a
                                // global flag.
                                getUserMember();
                                // Persists the login only after the globals above are filled.
                                SharePreFerencesInter.InsertLoginBean(Login.this);
                                // Result code 101 with isLogin=true tells the calling screen that
                                // login succeeded.
                                setResult(101,new Intent().putExtra("isLogin",true));
                                finish();
                            } catch (JSONException e) {
                                LoadingDialogUtil.getInstance().closeLoadingDialog();
                                ToastUtils.showToast(Login.this,response);
                            }
                        }
                    });
                } catch (JSONException e) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    ToastUtils.showToast(Login.this,response);
                }
            }
        });
    }


    /**
     * Created on the main thread with the activity, so the timer's background messages are handled
     * here, where the label may be changed.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 shows the remaining seconds, for example "59S" after the first
                    // tick.
                    tvGetCode.setText(timeNumber + "S");
                    break;
                case 2:
                    // Message 2 ends the countdown: restoring an idle label in showCode makes the
                    // get-code button tappable again, and the timer is stopped.
                    showCode="重新获取";
                    tvGetCode.setText("重新获取");
                    if (timer != null) {
                        timer.cancel();
                    }
                    break;
            }
        }
    };

    /**
     * Starts the resend countdown: showCode becomes "60s" to block new requests, and a new Timer
     * ticks once per second on a background thread.
     */
    void dowanshow() {
        showCode="60s";
        timeNumber = 60;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Ticks run at 0 s, 1 s and so on: the first sets 59 and shows "59S", the 59th
                // sets 1, and the 60th, at about 59 s, reaches 0 and sends message 2.
                timeNumber--;
                if (timeNumber > 0) {
                    Message m = new Message();
                    m.what = 1;
                    mhandler.sendMessage(m);
                } else {
                    Message m = new Message();
                    m.what = 2;
                    mhandler.sendMessage(m);
                }
            }
        };
        timer = new Timer();
        // A first delay of 0 means the first tick happens at once, so the label changes straight
        // after a successful request.
        timer.schedule(task, 0, 1000);
    }

    /**
     * Applies the custom auth-page UI and opens carrier one-key verification with a 15-second
     * timeout (15 * 1000 ms) and the auth page closing itself.
     */
    void jverLogin() {
        setJverUi();
        LoginSettings settings = new LoginSettings();
        //设置自动关闭页面 true自动关闭 false不关闭
        settings.setAutoFinish(true);
        //设置超时时间 单位毫秒
        settings.setTimeout(15 * 1000);
        JVerificationInterface.loginAuth(this, settings, new VerifyListener() {
            @Override
            public void onResult(final int code, final String content, final String operator, JSONObject jsonObject) {
                Log.d("JVerificationInterface", "onResult: "+code+"--msg:"+content+"--"+operator);
                // Only result code 6000 goes on; its content is passed as the login token to
                // bindOnekey, and every other code is just logged.
                if(code==6000){
                    try {
                        bindOnekey(content);
                    } catch (PackageManager.NameNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }

    /**
     * Builds the one-key auth-page look, but only when the SDK has initialized and the network
     * supports verification; otherwise it hides the one-key entry and leaves the UI unset.
     */
    void setJverUi() {
       if (JVerificationInterface.isInitSuccess()) {
            boolean verifyEnable = JVerificationInterface.checkVerifyEnable(this);
            if (!verifyEnable) {
                //在当前手机网络环境下不支持认证
                Log.d("JVerificationInterface", "当前网络环境不支持认证");
                tvOnekey.setVisibility(View.INVISIBLE);
                return;
            } else {
                // Lists the two agreements shown on the auth page, with the same targets as the
                // spans on this screen.
                List<PrivacyBean> bottomPrivacyBeanList = new ArrayList<>();
                bottomPrivacyBeanList.add(new PrivacyBean("如意请柬服务协议","https://m.app.example/landing/landingPage/wishInfo.html","、"));
                bottomPrivacyBeanList.add(new PrivacyBean("隐私协议","https://m.app.example/landing/landingPage/wishPolicy.html","、"));
                // Adds a transparent text button offering another login method, placed 458 dp down
                // (converted by dp2Pix) and centered across the page width.
                Button myButton = new Button(this);
                myButton.setText("其他方式登录");
                myButton.setTextColor(getResources().getColor(R.color.color_656));
                RelativeLayout.LayoutParams layoutParams1
                        = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(0, dp2Pix(this, 458), 0, 0);
                myButton.setLayoutParams(layoutParams1);
                myButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                myButton.setGravity(Gravity.CENTER_HORIZONTAL);
                myButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Numbers passed to the builder are used as given; colors are ARGB values such as
                // 0xffff405f, the same red as the agreement titles on this screen.
                JVerifyUIConfig portraitConfig = new JVerifyUIConfig.Builder()
                        .setAuthBGImgPath("login_bg")
                        .setStatusBarHidden(true)
                        .setNavHidden(true)
                        .setNavTransparent(false)
                        .setLogoWidth(200)
                        .setLogoHeight(1)
                        .setLogoHidden(false)
                        .setLogoImgPath("login_phone_one")
                        .setLogoOffsetY(83)
                        .setLogoOffsetX(32)
                        .setNumberColor(0xff050a1c)
                        .setNumFieldOffsetY(278)
                        .setNumberSize(36)
                        .setNumberTextBold(true)
                        .setSloganTextColor(0xff999da6)
                        .setSloganOffsetY(338)
                        .setSloganTextSize(12)
                        .setLogBtnText("")
                        .setLogBtnTextColor(0xffffffff)
                        .setLogBtnImgPath("login_btn_normal")
                        .setLogBtnHeight(49)
                        .setLogBtnOffsetY(398)
                        .setPrivacyState(false)
                        .setAppPrivacyColor(0xff999da6, 0xffff405f)
                        .setUncheckedImgPath("login_check")
                        .setCheckedImgPath("login_check_ed")
                        .setPrivacyNameAndUrlBeanList(bottomPrivacyBeanList)
                        .setPrivacyWithBookTitleMark(true)
                        .enableHintToast(true, null)
                        .setPrivacyCheckboxSize(22)
                        .setPrivacyMarginL(32)
                        .setPrivacyMarginR(32)
                        .setPrivacyTextSize(11)
                        .addCustomView(myButton, true, new JVerifyUIClickCallback() {
                            @Override
                            public void onClicked(Context context, View view) {
                            }
                        })
                        .build();
                // The same config is passed for both arguments, so the auth page uses one layout.
                JVerificationInterface.setCustomUIWithConfig(portraitConfig, portraitConfig);
            }

        }

    }


    /**
     * 微信授权登录
     */
    void wxLogin() {
        // Asks WeChat for user-info authorization with the state "wechat_login"; the reply is not
        // handled here, and login goes on only when wxCode is set and onResume runs.
        SendAuth.Req req = new SendAuth.Req();
        // 应用授权作用域
        req.scope = "snsapi_userinfo";
        // 状态校验
        req.state = "wechat_login";
        // Hands the request to WeChat through the API object registered in initView, so initView
        // must have run first.
        iwxapi.sendReq(req);
    }

    /**
     * dp转px
     */
    private int dp2Pix(Context context, float dp){
        // Converts dp to pixels by scaling with the screen density and rounding to the nearest
        // integer; on any exception it returns the dp value unscaled.
        try{
            final float scale = context.getResources().getDisplayMetrics().density;
            // At density 2.75, 458 dp gives 1259.5, and adding 0.5 before truncating gives 1260
            // px.
            return (int)(dp*scale+0.5f);
        }catch (Exception e){
            return (int)dp;
        }
    }
}
