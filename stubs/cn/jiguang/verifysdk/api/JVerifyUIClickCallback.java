// Stand-in for the Jiguang verification SDK (sign-in service, not served): one-tap login is not available here.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
