/*
 * Drives the login screen from the settings page under Robolectric in two ways: phone number with
 * SMS code, and WeChat login that first binds a phone. Each test reaches Login by tapping the
 * settings row, then builds Login with the intent that tap started. That intent is kept in
 * loginIntent so returnTo can hand Login's result back to Setting the way onActivityResult would.
 * The WeChat path pauses the login controller, feeds a SendAuth response to WXEntryActivity, then
 * resumes the controller, as a trip out to the WeChat app would. Privacy popups are tapped through
 * clickPopup, which idles the main looper around each click.
 */
package com.fenvelin.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvelin.ecard.wxapi.WXEntryActivity;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.usercenter.Setting;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.wewedding.InvitationTablayout;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    /**
     * Holds the intent from the latest openLogin. returnTo passes it to Setting as the request, so
     * returnTo must follow the openLogin that built the Login being returned.
     */
    private Intent loginIntent;

    @Test
    public void phoneAndSmsCodeLoginFromSettingsIsStoredAndSurvivesARestart() {
        Setting setting = openSettings();
        // Signed out, the settings row shows the sign-in prompt. After login the same view shows
        // the phone number, as checked further down.
        assertEquals("请登录", text(setting, R.id.tv_setting_user_content));
        Login login = openLogin(setting).get();
        assertEquals(View.INVISIBLE, login.findViewById(R.id.tv_login_onekey).getVisibility());

        // Ten digits, one short of a mobile number, so tapping get-code must be refused with a
        // toast instead of opening the captcha.
        type(login, R.id.et_login_phone, "1391234567");
        login.findViewById(R.id.tv_login_getcode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The full 11-digit number. The returned code is typed twice below: first only its first 3
        // characters, then whole.
        String code = smsCode(login, "13912345678");
        // The captcha is the app's own page; once passed, its popup closes and the resend countdown runs.
        PopupWindow captcha = shadowOf(app()).getLatestPopupWindow();
        assertEquals("file:///android_asset/captcha.html",
                shadowOf((WebView) captcha.getContentView().findViewById(R.id.web_login_verify)).getLastLoadedUrl());
        // The get-code label ends in "S" only while the seconds countdown runs, so this waits
        // until the captcha has been passed.
        waitFor("the countdown", () -> text(login, R.id.tv_login_getcode).endsWith("S"));
        // Lets a little more time run so the popup's dismissal has happened before it is checked.
        later(100);
        assertFalse(captcha.isShowing());
        // A 3-character code leaves the login button inactive, so the click opens no privacy
        // popup; the latest popup is still the closed captcha.
        type(login, R.id.et_login_code, code.substring(0, 3));
        login.findViewById(R.id.btn_login_login).performClick();
        idle();
        assertFalse("button off: no privacy prompt", shadowOf(app()).getLatestPopupWindow().isShowing());
        type(login, R.id.et_login_code, code);
        login.findViewById(R.id.btn_login_login).performClick();
        // With the whole code the click brings up the privacy prompt, and tapping its agree button
        // lets the login go on.
        clickPopup(R.id.btn_invitation_pop_save_checked);
        waitFor("login", login::isFinishing);
        // Login finishes with result code 101; returnTo delivers that code to Setting.
        assertEquals(101, shadowOf(login).getResultCode());
        returnTo(setting, login);
        assertEquals("13912345678", text(setting, R.id.tv_setting_user_content));
        // Besides the settings row, the phone is persisted in shared preferences under
        // LOGIN_PHONE.
        assertEquals("13912345678", context().getSharedPreferences(SharePreFerencesInter.SHARE_NAME, 0)
                .getString(SharePreFerencesInter.LOGIN_PHONE, null));

        // Clearing the in-memory values and running Application.onCreate again mimics a fresh
        // process. The next assertion passes only if onCreate reloads the phone from the
        // preferences.
        GolbalValue.setLoginPhone(null); // a new process: nothing in memory, the application starts again
        GolbalValue.setUserId(null);
        app().onCreate();
        assertEquals("13912345678", GolbalValue.getLoginPhone());
    }

    /**
     * The first WeChat code puts Login into bind mode: the button reads 确定, the bind tip shows and
     * the bottom row is hidden. A phone is bound with an SMS code. After sign-out, the same auth
     * code logs in and finishes at once.
     */
    @Test
    public void wechatLoginBindsAPhoneThenTheSameAccountLogsInDirectly() {
        Setting setting = openSettings();
        ActivityController<Login> c = openLogin(setting);
        Login login = c.get();
        login.findViewById(R.id.im_login_weixin).performClick();
        clickPopup(R.id.btn_invitation_pop_save_checked);
        handBackWechatCode(c, "wx-auth-1");
        waitFor("bind mode", () -> "确定".equals(text(login, R.id.btn_login_login)));
        // The static Login.wxCode is null again by the time bind mode shows.
        assertNull(Login.wxCode);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login_bindtip).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.linear_bottom_view).getVisibility());
        type(login, R.id.et_login_code, smsCode(login, "13800000000"));
        login.findViewById(R.id.btn_login_login).performClick();
        waitFor("bound login", login::isFinishing);
        returnTo(setting, login);
        assertEquals("13800000000", text(setting, R.id.tv_setting_user_content));
        // The bound account carries user id 20001.
        assertEquals("20001", GolbalValue.getUserId());

        // Wiping the stored login means the second settings page starts signed out.
        SharePreFerencesInter.cleanAll(context()); // signed out (SettingsTest signs out through the account page)
        Setting again = openSettings();
        ActivityController<Login> c2 = openLogin(again);
        c2.get().findViewById(R.id.im_login_weixin).performClick();
        clickPopup(R.id.btn_invitation_pop_save_checked);
        // Same auth code as before; now Login finishes without entering bind mode, with the same
        // result code 101 as the phone path.
        handBackWechatCode(c2, "wx-auth-1");
        waitFor("wechat login", c2.get()::isFinishing);
        assertEquals(101, shadowOf(c2.get()).getResultCode());
        assertEquals("13800000000", GolbalValue.getLoginPhone());
    }

    /** The library's settings button, consent given at an earlier start (the library's own prompt, shown
     * 500 ms after it opens, would otherwise come up over the popups these tests tap). */
    private Setting openSettings() {
        SharePreFerencesInter.InsertArrgePrivacy(context());
        // An empty user id opens the library signed out; the return button on its tab layout leads
        // to Setting.
        openInvitation("", null);
        InvitationTablayout home = next(InvitationTablayout.class);
        home.findViewById(R.id.btn_invitation_tabllayout_ret).performClick();
        return next(Setting.class);
    }

    private ActivityController<Login> openLogin(Setting setting) {
        setting.findViewById(R.id.linear_invitation_setting_listone).performClick();
        // Runs posted work so the startActivity from the row click is recorded before
        // getNextStartedActivity reads it.
        idle();
        // getNextStartedActivity also removes the intent from Robolectric's started list; it is
        // kept here for returnTo.
        loginIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());
        // setup takes Login through create, start and resume.
        return Robolectric.buildActivity(Login.class, loginIntent).setup();
    }

    /** WeChat returns to WXEntryActivity with the auth code; then the login page resumes. */
    private void handBackWechatCode(ActivityController<Login> c, String code) {
        // Login is paused and stopped first, as while WeChat is in front; restart below needs the
        // stopped state.
        c.pause().stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // The plugin test sends a different state and gets the code back through the channel,
        // while this one completes Login's own flow.
        resp.state = "wechat_login";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        // WXEntryActivity finishes itself once it has handled the response.
        assertTrue(entry.isFinishing());
        c.restart().start().resume();
    }

    private void returnTo(Setting setting, Login login) {
        // Delivers Login's result code and intent to Setting as the result for loginIntent; the
        // idle lets Setting update its row.
        shadowOf(setting).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();
    }

    private static void clickPopup(int id) {
        // Idling first makes sure the popup has been shown; idling after runs what the click
        // posts.
        idle();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
