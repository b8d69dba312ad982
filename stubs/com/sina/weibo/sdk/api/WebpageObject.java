// Stand-in for the old Weibo SDK (not served): behaves as when the Weibo client is not installed.
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String title, description, actionUrl, defaultText;
    public byte[] thumbData;
}
