/*
 * Tests the template library home screen: its privacy-consent popups, the one-tap login set-up
 * that follows consent, and its settings, customer-service and share buttons. Popups are read from
 * the application's latest popup window, and timed steps run on the main looper's clock through
 * waitLater. Log checks read Robolectric's captured log by tag, so ShadowLog.clear() is used to
 * start a fresh count.
 */
package com.fenvelin.wewedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvelin.ecard.AppTest;
import com.fenvelin.ecard.R;
import com.fenvelin.usercenter.Setting;
import com.fenvelin.util.SharePreFerencesInter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class HomeTest extends AppTest {

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Lets time pass until the condition holds (the home screen shows its first popup after 500 ms). */
    private static void waitLater(String what, BooleanSupplier condition) {
        // The wait is bounded by ten seconds of wall-clock time, while each round moves the looper
        // clock 100 ms, so a popup posted with a 500 ms delay shows after about five rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static PopupWindow nextPopup(PopupWindow before) {
        // A popup counts as new only if it is a different object from before and is showing;
        // passing null accepts the first popup that shows.
        waitLater("a popup", () -> popup() != before && popup().isShowing());
        return popup();
    }

    private static String text(PopupWindow p, int id) {
        return ((TextView) p.getContentView().findViewById(id)).getText().toString();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void j5PrivacyConsentIsAskedOnceAndOneTapLoginIsSetUpAfterIt() {
        openInvitation("", null);
        next(InvitationTablayout.class);
        PopupWindow first = nextPopup(null);
        assertTrue(text(first, R.id.tv_privacy_dialog_content).contains("《隐私政策》"));
        // Declining the first popup brings up a second one, which warns that service can't go on
        // without agreement.
        first.getContentView().findViewById(R.id.btn_music_pop_del_cancle).performClick();
        PopupWindow second = nextPopup(first);
        assertTrue(text(second, R.id.tv_privacy_dialog_sc_content).contains("如不同意此《隐私政策》将无法为您进行后续的服务"));
        // No one-tap login set-up is logged before consent is given.
        assertFalse(logged("JVerificationInterface_init", "code ="));
        second.getContentView().findViewById(R.id.btn_music_pop_del_confirm).performClick();
        // Confirming the warning leads back to a popup with the consent text, which is the one
        // accepted next.
        PopupWindow again = nextPopup(second);
        assertNotNull(again.getContentView().findViewById(R.id.tv_privacy_dialog_content));
        again.getContentView().findViewById(R.id.btn_music_pop_del_confirm).performClick();
        idle();
        assertTrue(SharePreFerencesInter.getArrgePrivacy(context()));
        // Consent is now stored, and the set-up is logged with code 8000.
        assertTrue(logged("JVerificationInterface_init", "code =8000"));

        // the next start asks no more and sets one-tap login up at once
        ShadowLog.clear();
        openInvitation("", null);
        next(InvitationTablayout.class);
        waitLater("one-tap login set-up", () -> logged("JVerificationInterface_init", "code =8000"));
        // The latest popup is still the one from the first start, so the second start shows no new
        // popup.
        assertEquals(again, popup());
    }

    @Test
    public void j6HomeButtonsOpenSettingsCustomerServiceAndShare() {
        SharePreFerencesInter.InsertArrgePrivacy(context());
        openInvitation("", null);
        InvitationTablayout library = next(InvitationTablayout.class);
        library.findViewById(R.id.btn_invitation_tabllayout_ret).performClick();
        Setting setting = next(Setting.class);
        assertTrue(shown(setting), shown(setting).startsWith("返回 | 设置 | 账号"));
        library.findViewById(R.id.btn_invitation_tabllayout_suggest).performClick();
        PopupWindow suggest = popup();
        assertTrue(suggest.isShowing());
        assertNotNull(suggest.getContentView().findViewById(R.id.im_invitation_pop_suggest));
        suggest.getContentView().findViewById(R.id.btn_invitation_pop_suggest_close).performClick();
        ShadowLog.clear();
        library.findViewById(R.id.btn_invitation_tabllayout_share).performClick();
        // The WeChat SDK logs a failed send because the WeChat app is not installed.
        assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "sendReq failed"));
    }
}
