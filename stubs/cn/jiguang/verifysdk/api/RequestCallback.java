// Stand-in for the Jiguang verification SDK (sign-in service, not served): one-tap login is not available here.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T msg);
}
