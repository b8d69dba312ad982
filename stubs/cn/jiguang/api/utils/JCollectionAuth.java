// Stand-in for the Jiguang core SDK's data-collection switch (sign-in service, not served): keeps the authorization flag.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }
}
