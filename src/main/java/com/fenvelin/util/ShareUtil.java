/*
 * Sends a bitmap as an image message to a single WeChat chat through the WeChat Open SDK. Each
 * call reads the app id via SceeanUtil.getMetaValue, creates and registers a fresh API object in
 * the static field, and builds a request wrapping the same bitmap as both image and thumbnail
 * bytes.
 */
package com.fenvelin.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvelin.publics.SceeanUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareUtil {

    private static IWXAPI iwxapi;

    public static void ShareWeixinImage(Context context, Bitmap bitmap){
        String appId = SceeanUtil.getMetaValue(context,"wechat_app_id");
        iwxapi = WXAPIFactory.createWXAPI(context,appId, true);
        iwxapi.registerApp(appId);

        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = SceeanUtil.bmpToByteArray(bitmap,false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends to one chat, not to the timeline or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

}
