// Stand-in for the Jiguang verification SDK (sign-in service, not served): one-tap login is not available here.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class JVerificationInterface {
    private static final String TAG = "JVerificationInterface";
    private static final int INIT_SUCCESS = 8000, INIT_FAIL = 8004, PRELOGIN_FAIL = 7001, LOGIN_FAIL = 6001;
    private static final String NOT_AVAILABLE = "one-tap login is not available here";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean auth, initSuccess;
    private static JVerifyUIConfig portraitConfig, landscapeConfig;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }

    /** Succeeds once the user has granted the privacy authorization through setAuth. */
    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        final boolean ok = auth;
        initSuccess = initSuccess || ok;
        MAIN.post(() -> callback.onResult(ok ? INIT_SUCCESS : INIT_FAIL, ok ? "init success" : "privacy authorization not granted"));
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** No carrier gateway can be reached here, so verification is never available. */
    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        MAIN.post(() -> listener.onResult(PRELOGIN_FAIL, NOT_AVAILABLE, new JSONObject()));
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        Log.d(TAG, "loginAuth: " + NOT_AVAILABLE);
        MAIN.post(() -> listener.onResult(LOGIN_FAIL, NOT_AVAILABLE, "", new JSONObject()));
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }
}
