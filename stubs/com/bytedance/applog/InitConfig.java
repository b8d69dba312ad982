// Stand-in for the Bytedance AppLog SDK (not served): keeps the init config and logs events locally, nothing is sent.
package com.bytedance.applog;

public class InitConfig {
    /** Receives the SDK's own log lines. */
    public interface ILogger {
        void log(String msg, Throwable t);
    }

    final String appId, channel;
    ILogger logger;
    private int uriConfig;
    private boolean enablePlay, macEnable, androidIdEnabled, autoTrackEnabled;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enable) {
        this.enablePlay = enable;
    }

    public void setMacEnable(boolean enable) {
        this.macEnable = enable;
    }

    public void setAndroidIdEnabled(boolean enable) {
        this.androidIdEnabled = enable;
    }

    public void setAutoTrackEnabled(boolean enable) {
        this.autoTrackEnabled = enable;
    }
}
