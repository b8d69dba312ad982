/*
 * Saves invitation cards end to end: each test builds or opens a card in the editor through
 * EditorFlow's helpers, edits it, saves it, and then checks both the screens that follow and the
 * server's stored JSON, fetched with plain GETs under server.url(). The four tests cover a
 * signed-out save that passes through login, the draft kept in preferences with the back button's
 * save-or-discard popup, updating an opened card versus saving another after switching template,
 * and resuming an unsaved draft from the library. Where a test counts cards, user 20001 begins
 * with one, so a new card makes two and is listed first.
 */
package com.fenvelin.wewedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fenvelin.ecard.R;
import com.fenvelin.invi.InvitationShare;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.view.HorizontalListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SaveTest extends EditorFlow {

    @Test
    public void aLoggedOutUserLogsInThenThePicturesAreUploadedTheCardCreatedAndListed() throws IOException {
        // An empty user id opens the template signed out; makeSame starts the editor from it.
        InvitationMode editor = makeSame(openTemplate("", "红韵良缘"));
        // Two photos fill the first two of the template's three photo slots, leaving the third at
        // its template picture.
        pick(photo("a", 0xFFCC3333, 120, 160), photo("b", 0xFF33CC33, 120, 160));
        ListView lv = editor.findViewById(R.id.lv_invitation_mode);
        View footer = footer(lv);
        footer.findViewById(R.id.btn_invitation_mode_delmode).performClick();
        // The cover picked here is the one uploaded as firstPage, checked below by its 120 px
        // width.
        footer.findViewById(R.id.img_invitation_mode_cover_headss).performClick();
        pick(photo("cover", 0xFF3366CC, 120, 160));
        chooseVenue(editor, "高新婚宴中心");

        // Saving while signed out goes through login first, after which the save carries on.
        editor.findViewById(R.id.btn_invitation_mode_save).performClick();
        logIn(editor, "13800000000");
        later(1600);
        waitFor("the saved card's preview", () -> editor.isFinishing());
        // The editor finishes with result code 99 and a preview of the saved card opens.
        assertEquals(99, shadowOf(editor).getResultCode());
        InvitationMode saved = next(InvitationMode.class);
        waitFor("the saved card", () -> shown(saved).contains("保存成功"));
        assertTrue(shown(saved), shown(saved).contains("完成") && shown(saved).contains("分享请柬"));

        // The server holds the card with the uploaded photos, venue picture and cover.
        JsonArray list = get("/icard/card/v1/get_card_list?app=card&userId=20001").getAsJsonArray();
        // The user's earlier card plus the new one; the new one is first and carries the id the
        // app now holds as its current card.
        assertEquals(2, list.size());
        JsonObject card = list.get(0).getAsJsonObject();
        assertEquals(GolbalValue.getMyInviModel().getId(), card.get("id").getAsString());
        assertEquals("1001", card.get("mouldId").getAsString());
        assertFalse(card.get("isGuest").getAsBoolean());
        // The venue's map id comes from the row chosen in chooseVenue.
        assertEquals("B0A1CD0029", card.get("amapId").getAsString());
        String uploads = server.url() + "/oss/cards/invitation/invi_";
        assertTrue(card.get("firstPage").getAsString(), card.get("firstPage").getAsString().startsWith(uploads));
        assertEquals(120, picture(card.get("firstPage").getAsString()).getWidth());
        List<String> photos = new ArrayList<>();
        String venue = null;
        // cardInfo is a JSON string inside the JSON, so it is parsed a second time; every element
        // of every page has a type and a value.
        for (JsonElement p : JsonParser.parseString(card.get("cardInfo").getAsString()).getAsJsonObject().getAsJsonArray("pages"))
            for (JsonElement e : p.getAsJsonObject().getAsJsonArray("elements")) {
                String type = e.getAsJsonObject().get("type").getAsString(), value = e.getAsJsonObject().get("value").getAsString();
                if ("imgUpload".equals(type)) photos.add(value);
                if ("location".equals(type)) venue = value;
            }
        // Three image slots: the two picked photos were uploaded, and the unfilled third keeps the
        // template's own picture from the static path.
        assertEquals(3, photos.size());
        assertTrue(photos.toString(), photos.get(0).startsWith(uploads) && photos.get(1).startsWith(uploads));
        assertEquals(server.url() + "/static/img/photo_1001.png", photos.get(2));
        // The venue picture is uploaded under the same prefix.
        assertTrue(venue, venue.startsWith(uploads));
        // The stored first photo keeps the color of photo a.
        assertEquals(0xFFCC3333, picture(photos.get(0)).getPixel(10, 10));

        // Share leads to the card's share sheet; finish returns to the library, where my invitations list it.
        saved.findViewById(R.id.linear_invitation_mode_pre_share).performClick();
        assertEquals(InvitationShare.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        saved.findViewById(R.id.btn_invitation_mode_finish).performClick();
        assertTrue(saved.isFinishing());
        // Restarting the library reloads its list; tab 1 is my invitations, and the new card's row
        // shows the default couple names because they were never edited.
        libraryShown.restart().resume();
        library.setTabFragmentListSelect(1);
        ListView mine = library.findViewById(R.id.gv_my_invitation_invitation);
        waitFor("my invitations", () -> mine.getChildCount() == 2);
        assertTrue(texts(mine).toString(), texts(mine.getChildAt(0)).contains("主人公:新郎和新娘"));
    }

    @Test
    public void editsAreKeptAsADraftBackOffersSaveOrDiscardAndBackAfterASaveReopensTheEditor() throws IOException {
        // Signed in from the start: a phone number here and user id 20001 for the template.
        GolbalValue.setLoginPhone("13800000000");
        InvitationMode editor = makeSame(openTemplate("20001", "红韵良缘"));
        ListView lv = editor.findViewById(R.id.lv_invitation_mode);
        edit(lv, "新娘", "王芳");
        assertTrue(pages(lv).contains("王芳"));
        // Each edit is written at once to the draft stored in preferences.
        assertTrue(SharePreFerencesInter.getInvitationContent(context()).contains("\"brideName\":\"王芳\""));

        editor.findViewById(R.id.btn_invitation_mode_ret).performClick();
        // Back asks whether to save; choosing save stores the card and opens its preview.
        popup().findViewById(R.id.btn_invitation_pop_save_save).performClick();
        later(1600);
        waitFor("the save", editor::isFinishing);
        InvitationMode saved = next(InvitationMode.class);
        waitFor("the saved card", () -> shown(saved).contains("保存成功"));
        // A saved card clears the draft.
        assertEquals("", SharePreFerencesInter.getInvitationContent(context()));
        String id = GolbalValue.getMyInviModel().getId();
        assertEquals("王芳", card(id).get("brideName").getAsString());

        // Back from the preview reopens the editor on that card with joinType 1.
        saved.findViewById(R.id.btn_invitation_mode_ret).performClick();
        assertTrue(saved.isFinishing());
        InvitationMode again = next(InvitationMode.class);
        assertEquals(1, again.getIntent().getIntExtra("joinType", -1));
        ListView lv2 = again.findViewById(R.id.lv_invitation_mode);
        waitFor("the card in the editor", () -> lv2.getAdapter() != null && pages(lv2).contains("王芳"));
        later(4100);
        edit(lv2, "新郎", "李雷");
        again.findViewById(R.id.btn_invitation_mode_ret).performClick();
        // Discarding finishes with result code 111, clears the draft and sends nothing: the server
        // keeps the groom's name 新郎.
        popup().findViewById(R.id.btn_invitation_pop_save_cancle).performClick();
        assertTrue(again.isFinishing());
        assertEquals(111, shadowOf(again).getResultCode());
        assertEquals("", SharePreFerencesInter.getInvitationContent(context()));
        assertEquals("新郎", card(id).get("groomName").getAsString());
    }

    @Test
    public void savingAnOpenedCardUpdatesItAndAfterSwitchingTemplateSaveAsAnotherCreatesOne() throws IOException {
        GolbalValue.setLoginPhone("13800000000");
        // The library's my-invitations tab lists the user's one card, 30001; tapping it opens its
        // preview, whose build button opens the editor.
        openLibrary("20001");
        library.setTabFragmentListSelect(1);
        ListView mine = library.findViewById(R.id.gv_my_invitation_invitation);
        waitFor("my invitations", () -> mine.getChildCount() == 1);
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        InvitationMode preview = next(InvitationMode.class);
        waitFor("the card", () -> shown(preview).contains("李娜"));
        preview.findViewById(R.id.linear_invitation_mode_pre_build).performClick();
        InvitationMode editor = next(InvitationMode.class);
        ListView lv = editor.findViewById(R.id.lv_invitation_mode);
        waitFor("the card in the editor", () -> lv.getAdapter() != null && pages(lv).contains("李娜"));
        later(4100);
        edit(lv, "李娜", "赵敏");
        // Saving an opened card updates it in place: the list stays one long and card 30001 holds
        // the new bride name.
        editor.findViewById(R.id.btn_invitation_mode_save).performClick();
        later(1600);
        waitFor("the update", editor::isFinishing);
        JsonArray cards = get("/icard/card/v1/get_card_list?app=card&userId=20001").getAsJsonArray();
        assertEquals(1, cards.size());
        assertEquals("赵敏", card("30001").get("brideName").getAsString());

        InvitationMode saved = next(InvitationMode.class);
        waitFor("the saved card", () -> shown(saved).contains("保存成功"));
        // Back from the saved card's preview reopens the editor.
        saved.findViewById(R.id.btn_invitation_mode_ret).performClick();
        InvitationMode again = next(InvitationMode.class);
        waitFor("the editor", () -> shown(again).contains("赵敏"));
        later(4100);
        // Opens the template strip and picks the template at position 3.
        again.findViewById(R.id.linear_invitation_mode_bmode).performClick();
        HorizontalListView strip = again.findViewById(R.id.hlv_invitation_mode_munu_filtermode);
        waitFor("the template strip", () -> strip.getAdapter() != null);
        strip.performItemClick(null, 3, 3);
        ListView lv2 = again.findViewById(R.id.lv_invitation_mode);
        waitFor("the other template", () -> pages(lv2).contains("余生请多指教"));
        later(1000);
        // Without the network the card check fails: its waiting dialog closes.
        OkHttpManager.BASE_URL = "http://127.0.0.1:1";
        again.findViewById(R.id.btn_invitation_mode_save).performClick();
        waitFor("the failed check", () -> !ShadowDialog.getLatestDialog().isShowing());
        OkHttpManager.BASE_URL = server.url();
        // Now the check succeeds and a popup offers to save another card.
        again.findViewById(R.id.btn_invitation_mode_save).performClick();
        waitFor("the save popup", () -> popup().findViewById(R.id.btn_invitation_pop_save_other) != null);
        popup().findViewById(R.id.btn_invitation_pop_save_other).performClick();
        later(1600);
        waitFor("the new card", again::isFinishing);
        cards = get("/icard/card/v1/get_card_list?app=card&userId=20001").getAsJsonArray();
        // Save-as-another adds a card with the new template's id and title and keeps the edited
        // bride name, while card 30001 keeps template 1001.
        assertEquals(2, cards.size());
        JsonObject other = cards.get(0).getAsJsonObject();
        assertEquals("1004", other.get("mouldId").getAsString());
        assertEquals("花好月圆", other.get("title").getAsString());
        assertEquals("赵敏", other.get("brideName").getAsString());
        assertEquals("1001", card("30001").get("mouldId").getAsString());
    }

    @Test
    public void aDraftLeftUnsavedIsResumedFromTheLibraryAndSavedAsANewCard() throws IOException {
        GolbalValue.setLoginPhone("13800000000");
        InvitationMode editor = makeSame(openTemplate("20001", "红韵良缘"));
        edit(editor.findViewById(R.id.lv_invitation_mode), "新娘", "王芳");
        // The app is left without saving; the next start of the library offers to go on with the draft.
        openLibrary("20001");
        // Opening the library again offers the draft; going on with it opens the editor with
        // joinType 2.
        popup().findViewById(R.id.btn_invitation_pop_build_nextbuild).performClick();
        InvitationMode resumed = next(InvitationMode.class);
        assertEquals(2, resumed.getIntent().getIntExtra("joinType", -1));
        ListView lv = resumed.findViewById(R.id.lv_invitation_mode);
        waitFor("the draft", () -> lv.getAdapter() != null && pages(lv).contains("王芳"));
        later(1400);
        // A resumed draft is saved as a new card, listed first with the draft's bride name.
        resumed.findViewById(R.id.btn_invitation_mode_save).performClick();
        later(1600);
        waitFor("the save", resumed::isFinishing);
        JsonArray cards = get("/icard/card/v1/get_card_list?app=card&userId=20001").getAsJsonArray();
        assertEquals(2, cards.size());
        assertEquals("王芳", cards.get(0).getAsJsonObject().get("brideName").getAsString());
    }

    /** Taps the text shown on the page, types the new one into the popup and confirms. */
    static void edit(ListView lv, String from, String to) {
        View shown = all(lv).stream().filter(v -> v instanceof TextView && v.hasOnClickListeners()
                && from.equals(((TextView) v).getText().toString())).findFirst().get();
        shown.performClick();
        View pop = popup();
        ((EditText) pop.findViewById(R.id.et_invitation_pop_build)).setText(to);
        pop.findViewById(R.id.btn_invitation_pop_finish).performClick();
        idle();
    }

    /**
     * The data object of get_card_by_id for the given id.
     */
    JsonObject card(String id) throws IOException {
        return get("/icard/card/v1/get_card_by_id?cardId=" + id).getAsJsonObject();
    }

    /** Taps the venue picture, searches the map for the place and confirms the one row listed. */
    void chooseVenue(InvitationMode editor, String place) {
        ListView lv = editor.findViewById(R.id.lv_invitation_mode);
        ImageView picture = null;
        for (int p = 0; p < lv.getAdapter().getCount() && picture == null; p++) {
            lv.setSelection(p);
            later(10);
            for (View v : all(lv))
                if (v instanceof ImageView && v.getParent() instanceof CardView && v.hasOnClickListeners()) picture = (ImageView) v;
        }
        picture.performClick();
        // The intent the editor started for a result, kept to hand the map's answer back.
        Intent asked = startedForResult(editor, InvitationMap.class).intent;
        InvitationMap map = next(InvitationMap.class);
        ((EditText) map.findViewById(R.id.et_invitation_map_address)).setText(place);
        idle();
        ListView rows = map.findViewById(R.id.lv_invitation_map_address);
        later(10);
        // The search must list exactly one row.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        map.findViewById(R.id.btn_invitation_map_finish).performClick();
        idle();
        // Robolectric does not route a finished activity's result to its caller, so the map's
        // result code and data are passed to the editor by hand.
        shadowOf(editor).receiveResult(asked, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        idle();
    }

    /** The data of a GET to the backend stand-in. */
    JsonElement get(String pathAndQuery) throws IOException {
        // Reads the whole body, parses it as a JSON object and returns only its data member, null
        // if that member is absent.
        try (InputStream in = new URL(server.url() + pathAndQuery).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
        }
    }

    static Bitmap picture(String url) throws IOException {
        // decodeStream returns null when the bytes are not an image.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
