/*
 * Tests the settings screens reached from the template library's settings button: the privacy list
 * with its agreement pages, and the account page, whose sign-out and account-cancel actions both
 * end back at MainActivity. Each test reaches Setting through openSettings, which stores privacy
 * consent before the library opens. restartLoggedIn writes a stored login into the shared
 * preferences and reruns the application's onCreate, so the app starts as a new process would with
 * a login already saved. backAtMain checks three things after an account action: the page is
 * finishing, MainActivity is started, and the stored login phone is gone.
 */
package com.fenvelin.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenvelin.ecard.AppTest;
import com.fenvelin.ecard.MainActivity;
import com.fenvelin.ecard.R;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.wewedding.InvitationTablayout;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTest {

    @Test
    public void privacyListWithItsAgreementPages() {
        Setting setting = openSettings();
        setting.findViewById(R.id.linear_invitation_setting_listtwo).performClick();
        PirvacyList list = next(PirvacyList.class);
        list.findViewById(R.id.linear_invitation_privacy_listtwo).performClick();
        PrivacyAgreement sdk = next(PrivacyAgreement.class);
        TableLayout sdkTable = sdk.findViewById(R.id.table_privacy_contents);
        assertEquals(View.GONE, sdk.findViewById(R.id.table_privacy_content).getVisibility());
        // The contents table has one child ahead of its eight entries, so 1 + 8 counts them apart;
        // the tap on child 1 hits the first entry's link, which must launch an ACTION_VIEW intent.
        assertEquals(1 + 8, sdkTable.getChildCount());
        sdkTable.getChildAt(1).findViewById(R.id.tv_privacy_item_url).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
        sdk.findViewById(R.id.btn_privacy_agree_ret).performClick();
        assertTrue(sdk.isFinishing());

        list.findViewById(R.id.linear_invitation_privacy_listone).performClick();
        PrivacyAgreement own = next(PrivacyAgreement.class);
        assertEquals(View.GONE, own.findViewById(R.id.table_privacy_contents).getVisibility());
        // The failure message is the whole shown text, so a failing run prints what the page
        // actually displayed.
        assertTrue(shown(own), shown(own).contains("IMEI"));
        list.findViewById(R.id.linear_invitation_privacy_listthree).performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Only the tail of the URL is checked, so the host the app builds it from does not matter
        // here.
        assertTrue(web.getDataString().endsWith("wishPolicy.html"));
        list.findViewById(R.id.btn_privacy_list_ret).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void accountPageSignsOutAndCancelsTheAccountBackToMainActivity() throws Exception {
        restartLoggedIn();
        Setting setting = openSettings();
        // The phone comes from the login that restartLoggedIn stored before the restart.
        assertEquals("13800000000", text(setting, R.id.tv_setting_user_content));
        setting.findViewById(R.id.linear_invitation_setting_listone).performClick();
        UserAcount account = next(UserAcount.class);
        assertEquals("13800000000", text(account, R.id.tv_user_acount_phone));
        account.findViewById(R.id.rela_setting_acount_loginout).performClick();
        idle();
        assertTrue(texts(shadowOf(app()).getLatestPopupWindow().getContentView()).contains("是否退出登录"));
        clickPopup(R.id.btn_music_pop_del_confirm);
        backAtMain(account);
        // After sign-out the global login phone is cleared, and a freshly opened Setting falls
        // back to its login prompt.
        assertNull(GolbalValue.getLoginPhone());
        assertEquals("请登录", text(openSettings(), R.id.tv_setting_user_content));

        // The login is stored again because the sign-out above removed it from the preferences.
        restartLoggedIn();
        openSettings().findViewById(R.id.linear_invitation_setting_listone).performClick();
        UserAcount again = next(UserAcount.class);
        again.findViewById(R.id.linear_invitation_privacy_listtwo).performClick();
        clickPopup(R.id.btn_music_pop_del_confirm);
        // Cancelling the account waits on the server, so the test polls for the page to finish
        // instead of idling once.
        waitFor("account cancelled", again::isFinishing);
        backAtMain(again);
        // The server is asked directly, not through the app, whether user 20001 still exists after
        // the cancel.
        try (InputStream in = new URL(server.url() + "/user/v1/get_users_by_zwid?zwId=20001").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("user_not_found"));
        }
    }

    /** A login an earlier session stored, then the app process starts again. */
    private void restartLoggedIn() {
        prefs().edit().putString(SharePreFerencesInter.LOGIN_PHONE, "13800000000")
                .putString(SharePreFerencesInter.LOGIN_USERID, "20001").commit();
        // Rerunning onCreate makes the application read the preferences written just above.
        app().onCreate();
    }

    private void backAtMain(Activity from) {
        assertTrue(from.isFinishing());
        // getNextStartedActivity consumes the intent, so each call to backAtMain checks its own
        // MainActivity launch.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().contains(SharePreFerencesInter.LOGIN_PHONE));
    }

    /** The library's settings button, consent given at an earlier start (the library's own prompt, shown
     * 500 ms after it opens, would otherwise come up over the popups these tests tap). */
    private Setting openSettings() {
        SharePreFerencesInter.InsertArrgePrivacy(context());
        openInvitation("", null);
        next(InvitationTablayout.class).findViewById(R.id.btn_invitation_tabllayout_ret).performClick();
        return next(Setting.class);
    }

    private static void clickPopup(int id) {
        idle();
        // idle() before the lookup lets a popup posted to the main looper come up; idle() after
        // lets the click's work finish before the caller checks its result.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the file is the one named by
        // SharePreFerencesInter.SHARE_NAME.
        return app().getSharedPreferences(SharePreFerencesInter.SHARE_NAME, 0);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
