/*
 * Exercises the flutter_thirdsdk channel under Robolectric. It covers link and mini-program
 * sharing to WeChat, QQ, Qzone and Weibo, mini-program opening and support checks, WeChat login
 * and pay, Alipay, and WeChat's refresh broadcast. Each call returns a Reply whose kind stays null
 * until the plugin answers, so a null kind shows a reply is being held, and waitFor or idle then
 * collects it. WeChat's return is simulated by starting its callback activities with an intent
 * from fromWeChat, after installWeChat has registered the WeChat package. Without that package,
 * requests fail and log, and logged reads those lines back from ShadowLog.
 */
package com.fenvelin.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.Map;

public class ThirdSdkPluginTest extends AppTest {
    private static final String CH = "flutter_thirdsdk";
    /**
     * The two permissions the first share asks for; granting both and passing the grant to
     * main.onRequestPermissionsResult lets a waiting share run.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /** The certificate WeChat is signed with, which the SDK checks before it sends a request. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    /** WeChat installed on the phone, so requests reach it. */
    private static void installWeChat() {
        // With this package and signature installed, login and pay calls wait for a response
        // instead of answering with the errors seen in
        // weChatLoginAndPayWithoutWeChatAnswerAnError.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(context().getPackageManager()).installPackage(wx);
    }

    /** Starts a WeChat callback activity with a response as WeChat sends it (token, checksum, response bundle). */
    private static <T extends Activity> T fromWeChat(Class<T> type, BaseResp resp) {
        Bundle b = new Bundle();
        // Writes the response's fields into the bundle, which becomes the intent extras.
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int sdk = 0x27000D00;
        // content, sdk and pkg feed both their own extras and the call whose result goes under
        // _mmessage_checksum, so the three must stay in step.
        Intent i = new Intent(context(), type).putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg));
        // setup runs create, start and resume, so by the time the activity is returned it has
        // taken the intent; callers check isFinishing right away.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static boolean logged(String text) {
        // True if any log line's message contains the text; lines with a null message are skipped.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(text));
    }

    @Test
    public void shareLinkReachesEachPlatformAndReportsItNotInstalled() {
        String thumb = server.url() + "/static/img/cover_1001.png";
        // First share: the permissions are asked for, and the share runs once they are granted.
        Reply wx = call(CH, "shareLink", "url", server.url() + "/s/30001", "title", "婚礼邀请", "thumburl", thumb,
                "desc", "诚邀", "shareMedia", "wxsession");
        // The share is parked behind a permission request with code 123, and no reply has come
        // yet.
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(wx.kind);
        // Another call while the dialog is open leaves the share waiting for the answer.
        call(CH, "isSupport", "shareMedia", "QQ");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // The permission callback is invoked by hand with both grants, which lets the parked
        // WeChat share go ahead.
        main.onRequestPermissionsResult(123, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("WeChat share reply", () -> wx.kind != null);
        // WeChat is not installed here, so the send fails, the SDK logs it and the share answers
        // 分享失败.
        assertEquals("分享失败", wx.value);
        assertTrue(logged("api.sendReq fail"));
        for (String media : new String[]{"QQ", "QZONE", "SINA"}) {
            Reply r = call(CH, "shareLink", "url", server.url() + "/s/30001", "title", "婚礼邀请", "thumburl", thumb,
                    "desc", "诚邀", "shareMedia", media);
            // QQ and Qzone go through TencentHelperActivity, Weibo through WeiboHelperActivity.
            // Each answers error 分享失败 and finishes its helper.
            Activity helper = "SINA".equals(media) ? next(WeiboHelperActivity.class) : next(TencentHelperActivity.class);
            waitFor(media + " share reply", () -> r.kind != null);
            assertEquals(media, "error", r.kind);
            assertEquals(media, "分享失败", r.value);
            assertTrue(media, helper.isFinishing());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images decode as on a phone: a page is no image
    public void shareWithAThumbnailThatIsNoImageReportsAFailedShare() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // The thumbnail URL is a JSON endpoint, so the downloaded body does not decode as an image
        // and the share fails.
        Reply r = call(CH, "shareLink", "url", server.url() + "/s/30001", "title", "婚礼邀请",
                "thumburl", server.url() + "/icard/card/v2/get_mould_type_list", "desc", "诚邀", "shareMedia", "wxsession");
        waitFor("the share reply", () -> r.kind != null);
        assertEquals("分享失败", r.value);
    }

    @Test
    public void backOnTheWeiboHelperWhileTheThumbnailLoadsCancelsTheShare() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // Port 0 binds a free port that accepts nothing, so the thumbnail download hangs and the
        // share is still waiting when back is pressed. The socket closes when the block ends.
        try (ServerSocket imageHost = new ServerSocket(0)) { // it has not answered yet
            Reply r = call(CH, "shareLink", "url", server.url() + "/s/30001", "title", "婚礼邀请",
                    "thumburl", "http://127.0.0.1:" + imageHost.getLocalPort() + "/cover.png", "desc", "诚邀", "shareMedia", "SINA");
            next(WeiboHelperActivity.class).onBackPressed();
            idle();
            // Backing out of the helper answers 取消分享 instead of a failure.
            assertEquals("取消分享", r.value);
        }
    }

    @Test
    public void shareMiniAppWithThumbDataReachesWeChat() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // A 60×40 PNG is sent as raw thumbData bytes. Without WeChat the share answers at once
        // with error 分享失败.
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
        // Only SINA reports support in this setup. wxsession, QQ and QZONE answer false, and an
        // unknown media such as DING answers notImplemented.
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
        // Login.wxCode is static and outlives a test, so it is cleared first. The last assertion
        // shows the relayed response did not set it.
        Login.wxCode = null;
        installWeChat();
        Reply r = call(CH, "weChatLogin");
        // WeChat is installed, so the call waits for WeChat's return instead of erroring.
        assertNull(r.kind);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-flutter";
        resp.state = "wechat_sdk_app.example";
        WXEntryActivity entry = fromWeChat(WXEntryActivity.class, resp);
        idle();
        assertTrue(entry.isFinishing());
        assertEquals("success", r.kind);
        // The relayed reply is a map holding the auth code and errCode 0.
        assertEquals("code-flutter", ((Map<?, ?>) r.value).get("code"));
        assertEquals(0, ((Map<?, ?>) r.value).get("errCode"));
        assertNull(Login.wxCode);
    }

    @Test
    public void weChatPayThroughMiniProgramAndCpcnAnswerWhenWeChatReturns() {
        installWeChat();
        // With WeChat installed the pay call waits; a cancelled PayResp arriving at
        // WXPayEntryActivity releases it.
        Reply mini = call(CH, "wechatpays", "path", "pages/pay?order=1", "debug", false);
        assertNull(mini.kind);
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.prepayId = "wx-prepay-1";
        assertTrue(fromWeChat(WXPayEntryActivity.class, cancelled).isFinishing());
        idle();
        assertEquals("success", mini.kind);
        // The mini-program pay answers success with the literal "data", whatever the PayResp said.
        assertEquals("data", mini.value);

        Reply cpcn = call(CH, "wechatpaycpcn", "appid", "wx0000000000000000", "autocode", "auth-1");
        assertNull(cpcn.kind);
        // The same cancelled response is reused; the cpcn reply is a map carrying its errCode and
        // prepayId.
        fromWeChat(WXPayEntryActivity.class, cancelled);
        idle();
        assertEquals("success", cpcn.kind);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, ((Map<?, ?>) cpcn.value).get("errCode"));
        assertEquals("wx-prepay-1", ((Map<?, ?>) cpcn.value).get("prepayId"));
    }

    @Test
    public void weChatLoginAndPayWithoutWeChatAnswerAnError() {
        // Without installWeChat, login and pay answer error messages straight away.
        assertEquals("微信登录异常", call(CH, "weChatLogin").value);
        assertEquals("微信支付异常", call(CH, "wechatpays", "path", "pages/pay?order=1", "debug", false).value);
    }

    @Test
    public void alipayDirectAndThroughCpcnAnswerUnpaid() {
        Reply direct = call(CH, "alipay", "payInfo", "order=1");
        waitFor("Alipay reply", () -> direct.kind != null);
        // Direct Alipay answers a map, read here for resultStatus 6001.
        assertEquals("success", direct.kind);
        assertEquals("6001", ((Map<?, ?>) direct.value).get("resultStatus"));
        Reply cpcn = call(CH, "alipaycpcn", "payInfo", "order=2");
        // The cpcn route answers without waiting and gives the bare status string.
        assertEquals("success", cpcn.kind);
        assertEquals("6001", cpcn.value);
    }

    @Test
    public void appRegisterHearsWeChatsRefreshBroadcast() {
        // Sent with the app's own package so it reaches the app's receiver. The log line below
        // shows the receiver was registered and ran.
        context().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(context().getPackageName()));
        idle();
        assertTrue(logged("收到微信发送的注册广播"));
    }
}
