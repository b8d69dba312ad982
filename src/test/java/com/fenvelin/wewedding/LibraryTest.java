/*
 * Tests the invitation template library end to end against the backend server shared by the tests.
 * The covered flows are the home list of categories with paging, the per-category grid with its
 * chips, refresh and load-more, the one-key make flow from picked photos, and a saved draft being
 * resumed or cleared. Private helpers feed touch events straight into views and drain the main
 * looper, so each gesture's effects land before the next assertion. Network failure is made by
 * stopping the server for one step and restarting it on the same port. The same gesture is then
 * repeated to show that the failed request is asked again.
 */
package com.fenvelin.wewedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvelin.ecard.AppTest;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.view.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

public class LibraryTest extends AppTest {

    /** Opens the library as a returning user who consented to the privacy terms before. */
    private InvitationTablayout library() {
        // Consent is stored before openInvitation, so it is already in preferences when the
        // library screen starts.
        SharePreFerencesInter.InsertArrgePrivacy(context());
        // An empty user id and no template number open the library. A template number, as
        // InvitationPluginTest passes, opens that template's preview instead.
        openInvitation("", null);
        InvitationTablayout library = next(InvitationTablayout.class);
        waitFor("template categories", () -> shown(library).contains("中式喜庆"));
        return library;
    }

    /** Drags across a view by (dx, dy) pixels at a finger's pace, resting before lifting so nothing flings. */
    private static void drag(View v, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        // A leftward drag starts at 90% of the width so the finger has room to travel; other drags
        // start mid-width. Upward drags start at 90% of the height, others at 60%. Example: a
        // 1000×800 view dragged by (-800, 0) runs from (900, 480) to (100, 480).
        float x = dx < 0 ? v.getWidth() * .9f : v.getWidth() / 2f, y = v.getHeight() * (dy < 0 ? .9f : .6f);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, 20 ms apart, cover the distance in 400 ms, so each move goes a twentieth
        // of dx and dy.
        for (int i = 1; i <= 20; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 20f, y + dy * i / 20f, 0));
        // This repeats the end point 300 ms after the twentieth step, so the velocity tracker sees
        // a finger at rest when it lifts.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 720, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** Taps a view at (x, y). */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static Intent started() {
        // Drains the looper first, so clicks that start screens through posted work have done so.
        idle();
        // Pops the next started activity, so each call consumes what it returns. Null means
        // nothing was started since the last pop.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void j1LibraryHomeShowsCategoriesLoadsMoreAndOpensCategoriesAndPreviews() throws Exception {
        InvitationTablayout library = library();
        assertTrue(shown(library), shown(library).contains("中式喜庆 | 更多 › | 短页 | 红韵良缘 | 3图"));
        ListView lv = library.findViewById(R.id.list_home_tags);
        // the first 20 of the 21 seeded categories and the footer
        assertEquals(21, lv.getCount());
        // scrolled to the end: the next 20 categories are asked for; 1 remains (a failed ask is made again)
        lv.setSelection(lv.getCount() - 1);
        idle();
        // First try with the server down: the test waits until the latest dialog is no longer
        // showing. The same drag then runs against the restarted server.
        offline(() -> drag(lv, 0, 40), () -> !ShadowDialog.getLatestDialog().isShowing());
        drag(lv, 0, 40);
        // The 21st category adds one row: 20 + 1 + footer = 22.
        waitFor("next page", () -> lv.getCount() == 22);
        assertTrue(shown(library), shown(library).contains("主题21"));
        lv.setSelection(0);
        idle();
        // Only on-screen rows are children, so after selecting 0 the first child is the first
        // category's row.
        View row = lv.getChildAt(0);
        // 更多
        row.findViewById(R.id.linear_invitation_home_type_more).performClick();
        Intent more = started();
        assertEquals(InvitationList.class.getName(), more.getComponent().getClassName());
        // The list screen gets the category's id as the id extra, the same one the over-swipe
        // below sends.
        assertEquals("101", more.getStringExtra("id"));
        // swiping the strip past its end
        HorizontalListView strip = row.findViewById(R.id.hlv_invitation_home_type);
        Intent swiped = null;
        // Each drag moves the strip by four fifths of its width. Up to 12 drags are tried until
        // one past the end starts a screen, so the strip's length need not be known.
        for (int i = 0; i < 12 && swiped == null; i++) {
            drag(strip, -strip.getWidth() * 4 / 5, 0);
            swiped = started();
        }
        assertEquals(InvitationList.class.getName(), swiped.getComponent().getClassName());
        assertEquals("101", swiped.getStringExtra("id"));
        // The over-swipe started one list screen only; nothing else is queued.
        assertEquals(null, started());
        // a strip item opens the template preview
        strip.setSelection(0);
        idle();
        // The x is in strip coordinates, 10 px into the second visible item. That item is the
        // template whose preview must open.
        tap(strip, strip.getChildAt(1).getLeft() + 10, 50);
        InvitationMode preview = next(InvitationMode.class);
        waitFor("the template", () -> shown(preview).contains("金玉满堂 | 1图 | 免费试做"));
    }

    @Test
    public void j2CategoryListSwitchesRefreshesLoadsMoreAndOpensATemplate() {
        InvitationTablayout library = library();
        ((ListView) library.findViewById(R.id.list_home_tags)).getChildAt(0).findViewById(R.id.linear_invitation_home_type_more).performClick();
        InvitationList list = next(InvitationList.class);
        HorizontalListView chips = list.findViewById(R.id.hlv_invitation_list_style);
        GridView grid = list.findViewById(R.id.lv_invaation_list);
        SmartRefreshLayout refresh = list.findViewById(R.id.xref_invaation_list);
        waitFor("the categories", () -> shown(list).contains("全部 | 中式喜庆 | 森系清新 | 简约现代"));
        later(1000);
        // The first page of the category holds 10 templates.
        waitFor("the first page", () -> grid.getCount() == 10);
        // The opened category's chip has this text colour. The same value is checked after
        // switching through the dialog.
        assertEquals(0xFFFF405F, color(chip(chips, "中式喜庆")));
        // scrolled down, reused cells show a price badge on the paid templates alone
        for (int i = 0; i < 4; i++) drag(grid, 0, -grid.getHeight() / 3);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            boolean badge = cell.findViewById(R.id.im_invitation_home_item_vipv).getVisibility() == View.VISIBLE
                    || cell.findViewById(R.id.im_invitation_home_item_vips).getVisibility() == View.VISIBLE;
            // The second text of a cell is its title. A badge must be visible exactly when the
            // title is one of the three listed.
            assertEquals(texts(cell).toString(), Arrays.asList("金玉满堂", "百年好合", "天作之合").contains(texts(cell).get(1)), badge);
        }
        // load more at the end of the grid until the category has no more (a failed load is asked for again)
        later(1000);
        // Position 9 is the last of the first page, which puts the grid at its end, so the upward
        // drag on the refresh layout loads more.
        grid.setSelection(9);
        idle();
        loadMoreOffline(refresh);
        drag(refresh, 0, -200);
        // The second page holds 2 templates: 10 + 2 = 12.
        waitFor("the second page", () -> grid.getCount() == 12);
        later(1000);
        drag(refresh, 0, -200);
        // With no further page, the drag leaves the layout idle rather than loading.
        assertEquals(RefreshState.None, refresh.getState());
        // 全部 loads more likewise
        tap(chips, chip(chips, "全部").getLeft() + 5, 10);
        waitFor("全部", () -> grid.getCount() == 10);
        later(1000);
        grid.setSelection(9);
        idle();
        loadMoreOffline(refresh);
        drag(refresh, 0, -200);
        // A full second page: 10 + 10 = 20. Position 10 is the first item of that page.
        waitFor("the next ten", () -> grid.getCount() == 20);
        assertEquals("佳偶天成", ((MouldModel) grid.getItemAtPosition(10)).getTitle());
        later(1000);
        // pull to refresh starts again from the first page
        grid.setSelection(0);
        idle();
        // A 300 px downward drag at the top is the pull to refresh. The grid goes back to one page
        // of 10.
        drag(refresh, 0, 300);
        waitFor("the refreshed page", () -> grid.getCount() == 10);
        later(1000);
        // a chip of the strip switches category
        tap(chips, chip(chips, "森系清新").getLeft() + 5, 10);
        later(1000);
        waitFor("森系清新", () -> grid.getCount() == 5 && shown(list).contains("林间微风"));
        // the chip dialog switches category
        later(1000);
        list.findViewById(R.id.linear_invitation_list_showdailog).performClick();
        idle();
        RecyclerView dialog = list.findViewById(R.id.rcv_invitation_list_style);
        // The dialog's list has 22 children. Clicking child 3 picks the category that the grid and
        // chip strip then show.
        assertEquals(22, dialog.getChildCount());
        dialog.getChildAt(3).performClick();
        later(1000);
        // Choosing a chip in the dialog hides the dialog's panel.
        assertEquals(View.GONE, list.findViewById(R.id.linear_invitation_home_styledialog).getVisibility());
        waitFor("简约现代", () -> grid.getCount() == 4);
        assertEquals(0xFFFF405F, color(chip(chips, "简约现代")));
        // a cell opens the template preview
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        InvitationMode preview = next(InvitationMode.class);
        waitFor("the template", () -> shown(preview).contains("素雅 | 3图 | 制作同款"));
    }

    @Test
    public void j3OneKeyMakePicksPhotosAndPreviewsTheTemplatesForThatCount() throws Exception {
        GolbalValue.setLoginPhone("13800000000");
        // User 20001 with no template number opens the library, as a logged-in user.
        openInvitation("20001", null);
        InvitationTablayout library = next(InvitationTablayout.class);
        waitFor("template categories", () -> shown(library).contains("中式喜庆"));
        library.findViewById(R.id.im_invitation_home_onekey).performClick();
        // The one-key button shows a popup. Its picture starts photo picking and toasts the
        // suggested number of photos.
        PopupWindow intro = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        intro.getContentView().findViewById(R.id.im_invitation_home_onekey_dialog).performClick();
        assertEquals("建议选择10-20张图", ShadowToast.getTextOfLatestToast());
        pick(photo("a", 0xFFCC3344, 120, 160), photo("b", 0xFF3344CC, 120, 160));
        InvitationMode results = next(InvitationMode.class);
        // The results screen is started with isPre 4, and no dialog is left showing over it.
        assertEquals(4, results.getIntent().getIntExtra("isPre", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the results", () -> shown(results).contains("已为你智能生成13份作品"));

        // Another result: once it shows, a touch stops the scrolling for good.
        later(4100);
        ((HorizontalListView) results.findViewById(R.id.hlv_invitation_mode_pre_onekey)).performItemClick(null, 1, 1);
        waitFor("the other result", () -> shown(results).contains(GolbalValue.getListCheckImage().get(1).getTitle()));
        later(5700);
        results.findViewById(R.id.view_invitation_dd).performClick();
        ListView lv = results.findViewById(R.id.lv_invitation_mode);
        lv.setSelection(0);
        // The first row's top is read, 500 ms more pass, and it must not have moved, so the
        // scrolling has stopped.
        later(10);
        int top = lv.getChildAt(0).getTop();
        later(500);
        assertEquals(top, lv.getChildAt(0).getTop());
    }

    @Test
    public void j4ADraftIsOfferedResumedInTheEditorOrCleared() throws Exception {
        // The draft is built from the template's real layout taken straight from the server. Its
        // first element's mouldInfo becomes the draft's cardInfo.
        JsonObject mould = JsonParser.parseString(get("/icard/card/v1/getMouldById?mouldId=1004")).getAsJsonObject().getAsJsonObject("data");
        String info = mould.getAsJsonArray("elementVOList").get(0).getAsJsonObject().get("mouldInfo").getAsString();
        Map<String, String> draft = new HashMap<>();
        draft.put("mouldId", "1004");
        draft.put("title", "花好月圆");
        draft.put("groomName", "王磊");
        draft.put("brideName", "赵敏");
        draft.put("weddingDate", "2026-05-20 12:00:00");
        // The placeholder name values in the layout are replaced by the draft's two names, which
        // the editor must then show.
        draft.put("cardInfo", info.replace("\"value\":\"新郎\"", "\"value\":\"王磊\"").replace("\"value\":\"新娘\"", "\"value\":\"赵敏\""));
        // Saved as draft mode 0 with an empty image object, as if an earlier session had left it.
        SharePreFerencesInter.InsertInvitationMode(context(), 0, new Gson().toJson(draft), "{}");

        InvitationTablayout library = library();
        // Opening the library with a stored draft shows a popup offering to continue it.
        PopupWindow offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(offer.isShowing());
        offer.getContentView().findViewById(R.id.btn_invitation_pop_build_nextbuild).performClick();
        InvitationMode editor = next(InvitationMode.class);
        // Continuing opens the editor with joinType 2.
        assertEquals(2, editor.getIntent().getIntExtra("joinType", 0));
        waitFor("the draft", () -> shown(editor).contains("王磊 | & | 赵敏"));

        // next time, cancel drops the draft
        openInvitation("", null);
        next(InvitationTablayout.class);
        // Waits for a popup other than the first offer, since the first is still the latest until
        // the new one shows.
        waitFor("the offer", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != offer);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_invitation_pop_build_cancle).performClick();
        // Cancel resets the stored mode to -1 and the stored content to empty.
        assertEquals(-1, SharePreFerencesInter.getInvitationMode(context()));
        assertEquals("", SharePreFerencesInter.getInvitationContent(context()));
    }

    /** The network is down while the step runs, until its request has failed; then the stand-in is back on its port. */
    private void offline(Runnable step, BooleanSupplier failed) {
        // The port is kept so the restarted server answers at the same URL the app uses.
        int port = java.net.URI.create(server.url()).getPort();
        server.stop();
        step.run();
        waitFor("the request to fail", failed);
        // The field is replaced, so later steps and helpers reach the new instance.
        server = BackendServer.start(port);
    }

    private void loadMoreOffline(SmartRefreshLayout refresh) {
        // Failure is seen once the layout is back to None; each poll lets 100 ms of looper time
        // pass.
        offline(() -> drag(refresh, 0, -200), () -> {
            later(100);
            return refresh.getState() == RefreshState.None;
        });
        later(1000);
    }

    private String get(String path) throws Exception {
        // Reads the whole body as UTF-8. The server must be up, or openStream throws.
        try (java.io.InputStream in = new java.net.URL(server.url() + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }


    /** The chip of the category strip with this name. */
    private static View chip(HorizontalListView chips, String name) {
        // Only chips laid out on screen are searched; a name scrolled out of view throws.
        for (int i = 0; i < chips.getChildCount(); i++)
            if (texts(chips.getChildAt(i)).contains(name)) return chips.getChildAt(i);
        throw new AssertionError("no chip " + name);
    }

    private static int color(View chip) {
        return ((TextView) chip.findViewById(R.id.tv_invitation_list_styleitem_name)).getCurrentTextColor();
    }
}
