/*
 * Walks the share sheet of a card on a paid template. lockedCard creates that card through the
 * server's create endpoint and returns its id. openShare signs in, opens the library as user 20001
 * and taps share on the first card of 我的请柬. Most steps change something in the sheet, then poll
 * the card's data on the server through http() until the change shows. The last part stops the
 * server and checks that a sheet opened from a card preview still fills its title and sends to
 * WeChat.
 */
package com.fenvelin.invi;

import static com.fenvelin.wewedding.MyInvitationTest.http;
import static com.fenvelin.wewedding.MyInvitationTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvelin.ecard.AppTest;
import com.fenvelin.ecard.R;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.wewedding.InvitationMode;
import com.fenvelin.wewedding.InvitationTablayout;
import com.fenvelin.wewedding.MyInvitationTest;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ShareTest extends AppTest {

    @After
    public void signOut() {
        SharePreFerencesInter.cleanAll(context());
    }

    /** Makes a card of the paid template 1002 for the seed user on the server; returns its id. */
    public static String lockedCard(String url) {
        // The title and both names are percent-encoded UTF-8 form fields; the card belongs to user
        // 20001 and uses template 1002.
        String reply = http(url + "/icard/card/v1/create_card", "creatorId=20001&mouldId=1002&title=%E9%87%91%E7%8E%89%E6%BB%A1%E5%A0%82"
                + "&groomName=%E5%BC%A0%E4%BC%9F&brideName=%E6%9D%8E%E5%A8%9C&weddingDate=2026-10-01+11%3A00%3A00&firstPage=" + url + "/static/img/cover_1002.png");
        // The leading greedy .* makes this keep the last "id":"digits" in the reply; with no match
        // the whole reply comes back unchanged.
        return reply.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
    }

    /**
     * Kept so the final part can open the seed card's preview from the same library.
     */
    private InvitationTablayout tab;

    /** From the start, logged in, to the share sheet of the first card in 我的请柬 (of the given count). */
    InvitationShare openShare(int cards) {
        MyInvitationTest.signIn();
        openInvitation("20001", null);
        tab = next(InvitationTablayout.class);
        MyInvitationTest.mine(tab, cards).getChildAt(0).findViewById(R.id.linear_myinvitation_item_share).performClick();
        return next(InvitationShare.class);
    }

    private static String text(InvitationShare s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private void editText(InvitationShare s, int id, String typed) {
        // The tap opens an edit popup; its finish button applies the text, and the idle runs the
        // update.
        s.findViewById(id).performClick();
        ((EditText) popup().findViewById(R.id.et_invitation_pop_build)).setText(typed);
        popup().findViewById(R.id.btn_invitation_pop_finish).performClick();
        idle();
    }

    @Test
    public void titleDescriptionCoverWechatCopyVisitorsAndUnlock() throws Exception {
        // Restored alone after the process was killed, the sheet holds no card and closes.
        assertTrue(Robolectric.buildActivity(InvitationShare.class).setup().get().isFinishing());
        String id = lockedCard(server.url());
        InvitationShare share = openShare(2);
        String shareUrl = server.url() + "/icard/card/v1/getCardShare?cardId=" + id;
        // The default title joins the two names from the created card.
        assertEquals("张伟&李娜的婚礼邀请", text(share, R.id.tv_invitation_share_titleIco));

        // Title (20 at most) and description (30 at most) are cut and saved to the server.
        editText(share, R.id.tv_invitation_share_titleIco, "张伟和李娜诚挚邀请您参加我们的婚礼并见证幸福时刻");
        // The typed title has 24 characters; the first 20 stay and the counter reads 20/20.
        assertEquals("张伟和李娜诚挚邀请您参加我们的婚礼并见证", text(share, R.id.tv_invitation_share_titleIco));
        assertEquals("20/20", text(share, R.id.tv_invitation_share_titleIco_num));
        waitFor("title saved", () -> http(shareUrl, null).contains("\"title\":\"张伟和李娜诚挚邀请您参加我们的婚礼并见证\""));
        editText(share, R.id.tv_invitation_share_cotentIco, "十月一日中午十一点，喜悦酒店三楼宴会厅，敬备薄酒，恭候光临，不见不散哦");
        // The 35-character description keeps its first 30, which end with a comma, as the saved
        // text shows.
        assertEquals("30/30", text(share, R.id.tv_invitation_share_cotentIco_num));
        waitFor("description saved", () -> http(shareUrl, null).contains("\"desc\":\"十月一日中午十一点，喜悦酒店三楼宴会厅，敬备薄酒，恭候光临，\""));

        // Cover: the picked picture is uploaded and saved as the share picture.
        share.findViewById(R.id.im_invitation_share_imgico).performClick();
        // The picker's start request is consumed; the pick is then fed straight to the selector
        // config's onResultCallListener as a cropped path.
        shadowOf(share).getNextStartedActivityForResult(); // the picture selector's own screen, not run here
        File png = new File(share.getCacheDir(), "cover.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        LocalMedia picked = new LocalMedia();
        picked.setCutPath(png.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(picked);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        // The saved firstPage must be an uploaded picture URL under /oss/cards/invitation/, not
        // the local path.
        waitFor("cover saved", () -> http(shareUrl, null).matches("(?s).*\"firstPage\":\"http[^\"]*/oss/cards/invitation/invi_\\w+\\.png\".*"));
        // The loading spinner is gone once the upload is done.
        assertEquals(View.GONE, share.findViewById(R.id.pb_invitation_share_loading).getVisibility());

        // WeChat friend and moments go to the WeChat SDK, which finds no WeChat here.
        ShadowLog.clear();
        share.findViewById(R.id.linear_invitation_share_wechart).performClick();
        share.findViewById(R.id.linear_invitation_share_wecharp).performClick();
        // Logs were cleared just before, so exactly the two taps are counted.
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.contains("sendReq failed")).count());

        // Copy link.
        share.findViewById(R.id.linear_invitation_share_copy).performClick();
        // The copied link points at the card's page with fromType=other.
        assertEquals(server.url() + "/ecard/index?cardId=" + id + "&fromType=other",
                ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // The visitor-info switch is saved on the server.
        assertTrue(((android.widget.CheckBox) share.findViewById(R.id.cb_invitation_share_visiter)).isChecked());
        // Unchecking the switch makes the server's isVisitor false.
        share.findViewById(R.id.cb_invitation_share_visiter).performClick();
        waitFor("visitor switch saved", () -> http(server.url() + "/icard/card/v1/get_card_by_id?cardId=" + id, null).contains("\"isVisitor\":false"));

        // The unlock offer: both prices, then the order for this template opens the payment.
        share.findViewById(R.id.card_invitaton_share_unlock).performClick();
        assertEquals(View.VISIBLE, share.findViewById(R.id.rela_invitation_share_dialogpay).getVisibility());
        assertEquals("确认购买并支付 ￥39.9", text(share, R.id.tv_invitaton_share_paymoney));
        share.findViewById(R.id.card_invitaton_share_twoback).performClick();
        // The second option drops the price from 39.9 to 19.9.
        assertEquals("确认购买并支付 ￥19.9", text(share, R.id.tv_invitaton_share_paymoney));
        share.findViewById(R.id.card_invitation_share_paybtn).performClick();
        ShadowActivity.IntentForResult pay = startedForResult(share, PayStanend.class);
        assertTrue(pay.intent.getStringExtra("payCode").startsWith("OD"));
        assertEquals(1, pay.intent.getIntExtra("type", -1));
        // The order carries money as a string in hundredths: 19.9 becomes "1990".
        assertEquals("1990", pay.intent.getStringExtra("money"));

        // From the seed card's preview with the network gone: the sheet still shares the card to WeChat.
        ListView list = tab.findViewById(R.id.gv_my_invitation_invitation);
        // Item 1 is the seed card; clicking it opens its preview for result.
        list.performItemClick(list.getChildAt(1), 1, 0);
        InvitationMode preview = Robolectric.buildActivity(InvitationMode.class, startedForResult(tab, InvitationMode.class).intent).setup().get();
        waitFor("the card's pages", () -> shown(preview).contains("李娜"));
        // The server stops only after the preview has loaded the card.
        server.stop();
        preview.findViewById(R.id.linear_invitation_mode_pre_share).performClick();
        InvitationShare offline = next(InvitationShare.class);
        waitFor("share text", () -> text(offline, R.id.tv_invitation_share_titleIco).equals("张伟&李娜的婚礼邀请"));
        ShadowLog.clear();
        offline.findViewById(R.id.linear_invitation_share_wechart).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.contains("sendReq failed")).count());
    }
}
