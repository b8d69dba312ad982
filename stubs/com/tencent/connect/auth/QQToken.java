// Stand-in for the QQ open SDK (not served): behaves as when QQ is not installed on the device.
package com.tencent.connect.auth;

/** The app's QQ session; without QQ no login ever fills it. */
public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
