/*
 * Pays for a locked card from its share sheet and checks that WeChat and Alipay orders both end in
 * a failure toast after polling. The card is made with ShareTest.lockedCard and the user is signed
 * in. The pay screen is built from the intent the share sheet started for result. payUntilItFails
 * advances the main looper clock a second at a time until a toast shows, and the simulated time
 * taken shows the poll ran at least 60 seconds. The after-test hook clears the stored login so it
 * does not reach other tests.
 */
package com.fenvelin.invi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.fenvelin.ecard.AppTest;
import com.fenvelin.ecard.R;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.wewedding.InvitationTablayout;
import com.fenvelin.wewedding.MyInvitationTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PayTest extends AppTest {

    @After
    public void signOut() {
        SharePreFerencesInter.cleanAll(context());
    }

    /** Pays, then lets the looper clock run until the status poll gives up; returns the simulated time it took. */
    private static long payUntilItFails(PayStanend pay) throws InterruptedException {
        // Clears any earlier toast so the loop below does not stop at once.
        ShadowToast.reset();
        long start = SystemClock.uptimeMillis();
        pay.findViewById(R.id.linear_invitation_pay_pay).performClick();
        // At most 300 simulated seconds. The short real sleep lets network threads answer between
        // steps.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        // uptimeMillis follows the paused looper clock, so the difference is simulated time, not
        // wall time.
        return SystemClock.uptimeMillis() - start;
    }

    private static int checkmark(PayStanend pay, int id) {
        // The drawable's source resource id tells the checked icon from the unchecked one.
        return shadowOf(((ImageView) pay.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wechatAndAlipayOrdersStayUnpaidAndThePollGivesUp() throws Exception {
        ShareTest.lockedCard(server.url());
        MyInvitationTest.signIn();
        openInvitation("20001", null);
        InvitationTablayout tab = next(InvitationTablayout.class);
        // The list holds two cards, the seed card and the new locked one; item 0 is the locked
        // card.
        MyInvitationTest.mine(tab, 2).getChildAt(0).findViewById(R.id.linear_myinvitation_item_share).performClick();
        InvitationShare share = next(InvitationShare.class);
        share.findViewById(R.id.card_invitaton_share_unlock).performClick();
        share.findViewById(R.id.card_invitation_share_paybtn).performClick();
        ShadowActivity.IntentForResult req = startedForResult(share, PayStanend.class);
        PayStanend pay = Robolectric.buildActivity(PayStanend.class, req.intent).setup().get();
        String order = req.intent.getStringExtra("payCode");
        // The pay screen shows the order code from the intent, the product name and the price
        // 39.9.
        assertTrue(shown(pay), shown(pay).contains(order) && shown(pay).contains("请柬服务（所有模板）") && shown(pay).contains("￥39.9"));

        pay.findViewById(R.id.linear_invitation_pay_wechat).performClick();
        assertEquals(R.mipmap.pay_paychecked, checkmark(pay, R.id.im_invitation_pay_wechat));
        assertEquals(R.mipmap.pay_paycheck, checkmark(pay, R.id.im_invitation_pay_alipay));
        // With WeChat selected the order stays unpaid and the poll gives up after at least 60
        // simulated seconds.
        assertTrue(payUntilItFails(pay) >= 60000);

        pay.findViewById(R.id.linear_invitation_pay_alipay).performClick();
        assertEquals(R.mipmap.pay_paychecked, checkmark(pay, R.id.im_invitation_pay_alipay));
        assertTrue(payUntilItFails(pay) >= 60000);
        // After both failures the pay screen stays open.
        assertFalse(pay.isFinishing());
    }
}
