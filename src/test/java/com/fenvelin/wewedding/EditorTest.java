/*
 * Tests the invitation screen InvitationMode as a template preview and as the editor of a new
 * card. The preview test checks several things: the pages render, auto-scroll stops at a touch,
 * the template's music plays and pauses, and sharing works. Other tests cover a template that
 * fails to load, a preview left before its template arrives, the quota check behind "make the
 * same", the card-limit popup, and the editor's template strip, RSVP block and cover picture.
 * Music players are caught through the list filled by EditorFlow's MediaPlayer create listener.
 * Page texts are built through pages(lv), and the RSVP row through footer(lv).
 */
package com.fenvelin.wewedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.cardview.widget.CardView;

import com.fenvelin.ecard.R;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.view.HorizontalListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class EditorTest extends EditorFlow {

    @Test
    public void previewRendersTheTemplatePagesScrollsPlaysMusicAndShares() {
        // The preview is opened with an empty user id.
        InvitationMode preview = openTemplate("", "红韵良缘");
        ListView lv = preview.findViewById(R.id.lv_invitation_mode);
        // Waiting for the loading overlay to go means the page texts are read from the finished
        // list.
        waitFor("the photos of the first pages", () -> preview.findViewById(R.id.rela_invitation_mode_loading).getVisibility() == View.GONE);
        List<String> pages = pages(lv);
        // pages(lv) gets every row except the last from the adapter, so texts from pages that are
        // off screen count too.
        assertTrue(pages.toString(), pages.containsAll(Arrays.asList("新郎", "新娘", "2026年10月01日 11:00", "诚邀您参加我们的婚礼",
                "成都市锦江区 喜悦酒店三楼宴会厅", "丙午年 八月廿一", "31", "天", "秒")));
        assertTrue(shown(preview), shown(preview).contains("红韵良缘 | 3图 | 制作同款"));
        // Each check first runs later(16), so frames keep running while the test waits for a
        // CardView whose first child image has a drawable.
        waitFor("the map picture", () -> { // frames go on meanwhile
            later(16);
            return all(lv).stream().anyMatch(v -> v instanceof CardView && ((ImageView) ((CardView) v).getChildAt(0)).getDrawable() != null);
        });

        // The pages scroll by themselves until the user touches them.
        int top = lv.getChildAt(0).getTop();
        later(1000);
        int scrolled = lv.getChildAt(0).getTop();
        // After one second of auto-scroll, the first child's top must have moved up by more than
        // 50 pixels: from 0 to -80 passes, from 0 to -30 fails.
        assertTrue(top + " -> " + scrolled, scrolled < top - 50);
        preview.findViewById(R.id.view_invitation_dd).performClick();
        later(1000);
        // Once the overlay view is tapped, a further second leaves the top exactly where it was.
        assertEquals(scrolled, lv.getChildAt(0).getTop());

        // The template's music plays; the disc button pauses and resumes it.
        View disc = preview.findViewById(R.id.mbtn_invitation_mode_music);
        // The newest player created since the test began is the one the preview started.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(server.url() + "/static/music/s501.wav"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        disc.performClick();
        assertFalse(player.isPlaying());
        disc.performClick();
        assertTrue(player.isPlaying());

        // Share: WeChat friend and moments reach the WeChat SDK (not installed here), the link is copied.
        preview.findViewById(R.id.btn_invitation_mode_modeshare).performClick();
        View share = popup();
        share.findViewById(R.id.linear_invitation_share_weixin).performClick();
        share.findViewById(R.id.linear_invitation_share_pengyouquan).performClick();
        // The WeChat app is absent, so each share tap logs a failed signature check; the friend
        // and moments taps give exactly two such lines.
        waitFor("two requests to WeChat", () -> ShadowLog.getLogs().stream()
                .filter(l -> String.valueOf(l.msg).contains("sendReq failed for wechat app signature check failed")).count() == 2);
        share.findViewById(R.id.linear_invitation_share_copyurl).performClick();
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link carries the template id 1001 and fromType=other.
        assertEquals(server.url() + "/ecard/index?mouldId=1001&fromType=other", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTemplateThatCannotBeLoadedClosesItsPreviewWithTheError() {
        openInvitation("", "1999");
        InvitationMode preview = next(InvitationMode.class);
        waitFor("the error", () -> "请柬数据出错".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPreviewLeftBeforeItsTemplateArrivesStartsNoMusic() {
        InvitationMode preview;
        // While this block holds the server's lock, the reply is held back, so back is pressed
        // before the template can arrive.
        synchronized (server) { // the server answers once the preview is left
            openInvitation("", "1001");
            preview = next(InvitationMode.class);
            preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // The app's log of the getMouldById result shows that the late reply was received.
        waitFor("the template", () -> ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).startsWith("result Data:" + server.url() + "/icard/card/v1/getMouldById")));
        // Any player the late reply starts would show up within this two-second window; the wait
        // ends early only if one does.
        long end = System.currentTimeMillis() + 2000; // the reply is read, then handed to the screen
        waitFor("a player or the time", () -> !players.isEmpty() || System.currentTimeMillis() > end);
        assertTrue(preview.isFinishing());
        assertTrue(players.isEmpty());
    }

    @Test
    public void makeTheSameDesignPassesTheQuotaCheckIntoTheEditorOfANewCard() {
        InvitationMode editor = makeSame(openTemplate("20001", "红韵良缘"));
        // This toast asks for one to three photos and appears once the quota check has passed and
        // the editor has opened.
        assertEquals("请选择1-3张图片，开始制作请柬吧！", ShadowToast.getTextOfLatestToast());
        // The editor is started with joinType 0, not left without the extra (-1).
        assertEquals(0, editor.getIntent().getIntExtra("joinType", -1));
        assertTrue(shown(editor), shown(editor).contains("换模板 | 音乐 | 反馈 | 保存"));
        assertTrue(shown(editor), shown(editor).contains("新郎 | & | 新娘"));
        assertTrue(shown(editor), shown(editor).endsWith("照片 | 3张"));
        // The photo picker launched along with the editor must belong to com.luck.picture.lib.
        assertTrue(String.valueOf(gallery), gallery.getComponent().getClassName().startsWith("com.luck.picture.lib"));
    }

    @Test
    public void atTheCardLimitMakeTheSameDesignLeadsToMyInvitations() throws IOException {
        // Nine cards are created for user 20001 directly on the server, so the app's quota check
        // finds the limit reached.
        for (int i = 0; i < 9; i++) post("/icard/card/v1/create_card", "creatorId=20001&mouldId=1002&title=x");
        openInvitation("20001", "1001");
        InvitationMode preview = next(InvitationMode.class);
        waitFor("the template", () -> shown(preview).contains("制作同款"));
        later(4100);
        preview.findViewById(R.id.btn_invitation_mode_user).performClick();
        waitFor("the limit popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // With the limit reached, the popup appears and no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        popup().findViewById(R.id.btn_invitation_pop_myInvi).performClick();
        next(MyInvitationTab.class);
    }

    @Test
    public void editorSwitchesTemplateTurnsTheRsvpBlockOffAndOnAndTakesACoverPicture() throws Exception {
        InvitationMode editor = makeSame(openTemplate("20001", "红韵良缘"));
        ListView lv = editor.findViewById(R.id.lv_invitation_mode);
        editor.findViewById(R.id.linear_invitation_mode_bmode).performClick();
        HorizontalListView strip = editor.findViewById(R.id.hlv_invitation_mode_munu_filtermode);
        waitFor("the template strip", () -> strip.getAdapter() != null);
        // The first page of the strip begins with template 1001; the next-page button moves it to
        // ten templates starting at 1011.
        assertEquals("1001", ((MouldModel) strip.getAdapter().getItem(0)).getId());
        editor.findViewById(R.id.linear_invitation_mode_next).performClick();
        assertEquals(10, strip.getAdapter().getCount());
        assertEquals("1011", ((MouldModel) strip.getAdapter().getItem(0)).getId());
        // Position 3 of that page loads a template whose pages hold a text the first template
        // lacks, and lack one it had.
        strip.performItemClick(null, 3, 3);
        waitFor("the other template", () -> pages(lv).contains("余生请多指教"));
        assertFalse(pages(lv).contains("我们的故事"));

        // The RSVP block at the end: delete it, then add it back.
        View footer = footer(lv);
        footer.findViewById(R.id.btn_invitation_mode_delmode).performClick();
        // Deleting hides the RSVP block; adding it back shows the block again and hides the add
        // button.
        assertEquals(View.GONE, footer.findViewById(R.id.linear_invatation_mode_cover_addmore).getVisibility());
        footer.findViewById(R.id.linear_invatation_mode_cover_addmod).performClick();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.linear_invatation_mode_cover_addmore).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.linear_invatation_mode_cover_addmod).getVisibility());

        // The cover picture comes from the gallery.
        ImageView cover = footer.findViewById(R.id.img_invitation_mode_cover_headss);
        cover.performClick();
        // A 120x160 photo is picked, so an intrinsic width of 120 shows the drawable came from
        // this pick.
        pick(photo("cover", 0xFF3366CC, 120, 160));
        waitFor("the picked cover", () -> cover.getDrawable() != null && cover.getDrawable().getIntrinsicWidth() == 120);
    }
}
