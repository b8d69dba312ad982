// Stand-in for the Jiguang verification SDK (sign-in service, not served): one-tap login is not available here.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface VerifyListener {
    void onResult(int code, String content, String operator, JSONObject extras);
}
