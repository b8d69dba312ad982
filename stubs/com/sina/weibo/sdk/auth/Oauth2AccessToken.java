// Stand-in for the old Weibo SDK (not served): behaves as when the Weibo client is not installed.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid, token, refreshToken, phoneNum;
    private long expiresTime;

    /** Reads the token fields; "expires_in" is seconds from now. */
    public static Oauth2AccessToken parseAccessToken(Bundle b) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.uid = b.getString("uid");
        t.token = b.getString("access_token");
        t.refreshToken = b.getString("refresh_token");
        t.phoneNum = b.getString("phone_num");
        String expiresIn = b.getString("expires_in");
        if (expiresIn != null && !expiresIn.isEmpty()) {
            t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
        return t;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
