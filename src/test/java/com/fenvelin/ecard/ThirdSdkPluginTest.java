package com.fenvelin.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvelin.ecard.wxapi.WXEntryActivity;
import com.fenvelin.ecard.wxapi.WXPayEntryActivity;
import com.fenvelin.flutterthirdsdk.TencentHelperActivity;
import com.fenvelin.flutterthirdsdk.WeiboHelperActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class ThirdSdkPluginTest extends AppTest {
    private static final String CH = "flutter_thirdsdk";
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** Starts a WeChat callback activity with a response as WeChat sends it (token, checksum, response bundle). */
    private static <T extends Activity> T fromWeChat(Class<T> type, BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int sdk = 0x27000D00;
        Intent i = new Intent(context(), type).putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg));
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(text));
    }

    @Test
    public void shareLinkReachesEachPlatformAndReportsItNotInstalled() {
        String thumb = server.url() + "/static/img/cover_1001.png";
        // First share: the permissions are asked for, and the share runs once they are granted.
        Reply wx = call(CH, "shareLink", "url", server.url() + "/s/30001", "title", "婚礼邀请", "thumburl", thumb,
                "desc", "诚邀", "shareMedia", "wxsession");
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(wx.kind);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        main.onRequestPermissionsResult(123, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("WeChat share reply", () -> wx.kind != null);
        assertEquals("分享失败", wx.value);
        assertTrue(logged("api.sendReq fail"));
        for (String media : new String[]{"QQ", "QZONE", "SINA"}) {
            Reply r = call(CH, "shareLink", "url", server.url() + "/s/30001", "title", "婚礼邀请", "thumburl", thumb,
                    "desc", "诚邀", "shareMedia", media);
            Activity helper = "SINA".equals(media) ? next(WeiboHelperActivity.class) : next(TencentHelperActivity.class);
            waitFor(media + " share reply", () -> r.kind != null);
            assertEquals(media, "error", r.kind);
            assertEquals(media, "分享失败", r.value);
            assertTrue(media, helper.isFinishing());
        }
    }

    @Test
    public void shareMiniAppWithThumbDataReachesWeChat() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        Reply r = call(CH, "shareMiniApp", "url", server.url() + "/s/30001", "title", "婚礼邀请", "desc", "诚邀",
                "path", "pages/card?id=30001", "appid", "gh_0000", "thumbData", png.toByteArray());
        assertEquals("error", r.kind);
        assertEquals("分享失败", r.value);
    }

    @Test
    public void openMiniAppAndIsSupportAskTheSdks() {
        // The request goes to WeChat through an api made for the given app id; WeChat is not installed here.
        call(CH, "openMiniApp", "path", "pages/index", "appid", "wx0000000000000000", "userName", "gh_0000");
        assertTrue(logged("<init>, appId = wx0000000000000000"));
        assertTrue(logged("sendReq failed"));
        String[] media = {"wxsession", "QQ", "QZONE", "SINA"};
        Object[] expected = {false, false, false, true};
        for (int i = 0; i < media.length; i++) {
            Reply r = call(CH, "isSupport", "shareMedia", media[i]);
            assertEquals(media[i], "success", r.kind);
            assertEquals(media[i], expected[i], r.value);
        }
        assertEquals("notImplemented", call(CH, "isSupport", "shareMedia", "DING").kind);
    }

    @Test
    public void weChatLoginAnswersWithTheRelayedResponseNotTheLoginScreen() {
        Login.wxCode = null;
        Reply r = call(CH, "weChatLogin");
        assertNull(r.kind);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-flutter";
        resp.state = "wechat_sdk_app.example";
        WXEntryActivity entry = fromWeChat(WXEntryActivity.class, resp);
        idle();
        assertTrue(entry.isFinishing());
        assertEquals("success", r.kind);
        assertEquals("code-flutter", ((Map<?, ?>) r.value).get("code"));
        assertEquals(0, ((Map<?, ?>) r.value).get("errCode"));
        assertNull(Login.wxCode);
    }

    @Test
    public void weChatPayThroughMiniProgramAndCpcnAnswerWhenWeChatReturns() {
        Reply mini = call(CH, "wechatpays", "path", "pages/pay?order=1", "debug", false);
        assertNull(mini.kind);
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.prepayId = "wx-prepay-1";
        assertTrue(fromWeChat(WXPayEntryActivity.class, cancelled).isFinishing());
        idle();
        assertEquals("success", mini.kind);
        assertEquals("data", mini.value);

        Reply cpcn = call(CH, "wechatpaycpcn", "appid", "wx0000000000000000", "autocode", "auth-1");
        assertNull(cpcn.kind);
        fromWeChat(WXPayEntryActivity.class, cancelled);
        idle();
        assertEquals("success", cpcn.kind);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, ((Map<?, ?>) cpcn.value).get("errCode"));
        assertEquals("wx-prepay-1", ((Map<?, ?>) cpcn.value).get("prepayId"));
    }

    @Test
    public void alipayDirectAndThroughCpcnAnswerUnpaid() {
        Reply direct = call(CH, "alipay", "payInfo", "order=1");
        waitFor("Alipay reply", () -> direct.kind != null);
        assertEquals("success", direct.kind);
        assertEquals("6001", ((Map<?, ?>) direct.value).get("resultStatus"));
        Reply cpcn = call(CH, "alipaycpcn", "payInfo", "order=2");
        assertEquals("success", cpcn.kind);
        assertEquals("6001", cpcn.value);
    }

    @Test
    public void appRegisterHearsWeChatsRefreshBroadcast() {
        context().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(context().getPackageName()));
        idle();
        assertTrue(logged("收到微信发送的注册广播"));
    }
}
