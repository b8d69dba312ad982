/*
 * Tests the background music screen opened from the editor. The main test covers browsing and
 * previewing songs by category, choosing one, and managing the user's own music by renaming,
 * recording with upload, and deleting. It also covers the page for uploading from a computer and
 * the choice coming back to the editor and being saved with the card. Every MediaPlayer the app
 * creates is collected through Robolectric's create listener, and playing checks the newest one's
 * data source. Server state is read by calling the backend directly. Two further tests cover lists
 * failing to load, and the screen being recreated and then destroyed while a request waits.
 */
package com.fenvelin.wewedding;

import static com.fenvelin.wewedding.MapTest.first;
import static com.fenvelin.wewedding.MapTest.later;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvelin.ecard.AppTest;
import com.fenvelin.ecard.R;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.view.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MusicTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list of players.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** From the start as a new user, as MapTest goes: the editor of the first template. */
    private InvitationMode editor() {
        // The listener is set before the editor opens, so players created from the first screen on
        // are caught.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return MapTest.editor(this);
    }

    /** Whether the newest player plays the server's song file. */
    private boolean playing(String file) {
        // Looks only at the newest player. With no player created yet, the get throws.
        MediaPlayer p = players.get(players.size() - 1);
        // Compares Robolectric DataSource values built from the same URL the app is expected to
        // use.
        return DataSource.toDataSource(server.url() + "/static/music/" + file).equals(shadowOf(p).getDataSource());
    }

    /** Like waitFor, letting the main looper's clock run on too. */
    private static void settle(String what, java.util.function.BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll lets 50 ms of the main looper's clock pass before testing the condition.
            later(50);
            return condition.getAsBoolean();
        });
    }

    private static View popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no popup was shown or the latest one has closed.
        return w != null && w.isShowing() ? w.getContentView() : null;
    }

    /** The server's answer (its data) to a form POST. */
    private String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // setDoOutput turns the request into a POST carrying the form.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // Returns the data member serialized back to JSON text, which callers search as text
            // or parse again.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data").toString();
        }
    }

    private static byte[] bytes(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void press(View v) {
        // Advances 1100 ms of looper time before the click, the same wait the test uses before
        // tapping the my-music list.
        later(1100);
        v.performClick();
        idle();
    }

    @After
    public void logOut() {
        // Each test sets a login phone through a static setter, so it is cleared after every test.
        GolbalValue.setLoginPhone(null);
    }

    @Test
    public void chooseLibraryMusicManageMyMusicAndHandTheChoiceToTheEditor() throws IOException {
        InvitationMode editor = editor();
        // The login is set after the editor opens but before the music screen starts.
        GolbalValue.setLoginPhone("13800000000");
        editor.findViewById(R.id.linear_invitation_mode_bmusic).performClick();
        Intent asked = startedForResult(editor, MusicMan.class).intent;
        MusicMan music = next(MusicMan.class);
        waitFor("songs", () -> shown(music).contains("清晨序曲"));
        // Opening the screen plays the first song at once.
        assertTrue(playing("s501.wav"));
        assertTrue(shown(music), shown(music).contains("全部 | 浪漫 | 中式 | 轻音乐 | 婚礼进行曲 | 使用中"));
        HorizontalListView types = first(music.getWindow().getDecorView(), HorizontalListView.class);
        // The strip's third child is the category whose songs are checked next, three of them.
        types.performItemClick(types.getChildAt(2), 2, 2);
        waitFor("中式 songs", () -> shown(music).contains("喜相逢"));
        ListView songs = music.findViewById(R.id.lv_music_mode_music);
        assertEquals(3, songs.getCount());
        // Preview a song, then use it.
        songs.performItemClick(songs.getChildAt(1), 1, 1);
        waitFor("preview", () -> playing("s505.wav"));
        later(10);
        // The use button on the previewed row makes it the chosen song, and the bottom bar then
        // shows it as in use.
        songs.getChildAt(1).findViewById(R.id.btn_invitation_mode_music_itemuser).performClick();
        idle();
        assertEquals("使用成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(music), shown(music).endsWith("喜相逢 | 00:03 | 当前使用 · 点击试听"));

        // My music: rename (an empty name is refused), record and upload, delete.
        music.findViewById(R.id.linear_music_tab_two).performClick();
        settle("my music", () -> shown(music).contains("录音20240501_120000 | 00:03 | 录音上传"));
        ListView mine = music.findViewById(R.id.lv_music_local);
        later(1100);
        // The row is tapped first, and its edit button is then clicked inside the same row.
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        later(10);
        mine.getChildAt(0).findViewById(R.id.btn_invitataion_mode_music_itembuild).performClick();
        View rename = popup();
        EditText newName = rename.findViewById(R.id.et_music_pop_rename);
        newName.setText("");
        rename.findViewById(R.id.btn_music_pop_rename_confirm).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The refused empty name leaves the same rename popup open.
        assertTrue(popup() == rename);
        newName.setText("开场曲");
        rename.findViewById(R.id.btn_music_pop_rename_confirm).performClick();
        settle("renamed", () -> shown(music).contains("开场曲"));
        // The new name is on the server, not only on screen.
        assertTrue(post("/icard/card/v1/getUserMusicList", "userId=20001").contains("开场曲"));

        // Both permissions are granted before the recorder opens, so no request is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        music.findViewById(R.id.linear_music_local_record).performClick();
        settle("recorder", () -> music.findViewById(R.id.rela_music_local_record_view).getVisibility() == View.VISIBLE);
        press(music.findViewById(R.id.btn_music_local_record_record));
        // The microphone's part: the recorder's file gets some sound.
        byte[] sound = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, 0x7F, (byte) 0xFC};
        try (FileOutputStream out = new FileOutputStream(music.getExternalCacheDir() + "/record.aac")) {
            out.write(sound);
        }
        // Waits until the screen's counter passes 3, which the wait names as four seconds of
        // recording.
        waitFor("four seconds of recording", () -> music.dianNumber > 3);
        // The second press stops the recording, and check then uploads it.
        press(music.findViewById(R.id.btn_music_local_record_record));
        music.findViewById(R.id.btn_music_local_record_check).performClick();
        settle("uploaded", () -> music.findViewById(R.id.rela_music_local_record_view).getVisibility() == View.GONE);
        settle("listed", () -> shown(music).contains("开场曲 | 00:03 | 录音上传 | 录音2"));
        // The recording is the second entry of the user's list on the server.
        JsonObject recorded = JsonParser.parseString(post("/icard/card/v1/getUserMusicList", "userId=20001")).getAsJsonArray().get(1).getAsJsonObject();
        String address = recorded.get("musicAddress").getAsString();
        assertTrue(address, address.startsWith(server.url() + "/oss/cards/records/rec_") && address.endsWith(".aac"));
        // The uploaded file at that address holds exactly the bytes written for the microphone.
        assertArrayEquals(sound, bytes(address));

        later(1100);
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        later(10);
        // Delete asks for confirmation in a popup before removing the row.
        mine.getChildAt(0).findViewById(R.id.btn_invitataion_mode_music_itemdel).performClick();
        popup().findViewById(R.id.btn_music_pop_del_confirm).performClick();
        settle("deleted", () -> !shown(music).contains("开场曲"));
        assertTrue(shown(music), shown(music).contains("录音2"));
        // One song remains on the server after the delete.
        assertEquals(1, JsonParser.parseString(post("/icard/card/v1/getUserMusicList", "userId=20001")).getAsJsonArray().size());

        // Upload from a computer: the link, copy and share.
        music.findViewById(R.id.linear_music_local_upload).performClick();
        MusicUpload upload = next(MusicUpload.class);
        String link = "http://test3.rd.card-maker.example:29001/app/theme-music?code=K7Q2M9";
        settle("link", () -> shown(upload).contains(link));
        upload.findViewById(R.id.btn_music_upload_copy).performClick();
        ClipboardManager clip = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the link on the clipboard as the first item's text.
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Sharing to WeChat reaches the WeChat SDK, which finds no WeChat here.
        ShadowLog.clear();
        upload.findViewById(R.id.linear_music_upload_weixin).performClick();
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.contains("sendReq failed")));
        upload.findViewById(R.id.btn_music_upload_ret).performClick();
        assertTrue(upload.isFinishing());

        // Back: the editor plays the choice and saves it with the card.
        music.findViewById(R.id.btn_music_tab_ret).performClick();
        // The music screen's result code and intent are passed to the editor by hand.
        shadowOf(editor).receiveResult(asked, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        idle();
        assertTrue(playing("s505.wav"));
        editor.findViewById(R.id.btn_invitation_mode_save).performClick();
        later(1600);
        // Save needs 1600 ms of looper time and then finishes the editor.
        waitFor("the save", editor::isFinishing);
        // The card list is read from the server; the first card is the one just saved.
        JsonObject card = JsonParser.parseString(new String(bytes(server.url() + "/icard/card/v1/get_card_list?app=card&userId=20001"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        String song = server.url() + "/static/music/s505.wav";
        assertEquals(song, card.get("musicAddress").getAsString());
        assertEquals("喜相逢", card.get("musicName").getAsString());
        // cardInfo is itself a JSON string, and its customSong holds the same song URL.
        assertEquals(song, JsonParser.parseString(card.get("cardInfo").getAsString()).getAsJsonObject().get("customSong").getAsString());
    }

    @Test
    public void listsThatFailToLoad() {
        InvitationMode editor = editor();
        GolbalValue.setLoginPhone("13800000000");
        editor.findViewById(R.id.linear_invitation_mode_bmusic).performClick();
        startedForResult(editor, MusicMan.class);
        MusicMan music = next(MusicMan.class);
        waitFor("songs", () -> shown(music).contains("清晨序曲"));
        ListView songs = music.findViewById(R.id.lv_music_mode_music);
        // The first song is chosen before the network goes down.
        songs.getChildAt(0).findViewById(R.id.btn_invitation_mode_music_itemuser).performClick();
        idle();
        // The network fails: another category shows no songs, not the last one's.
        server.stop();
        HorizontalListView types = first(music.getWindow().getDecorView(), HorizontalListView.class);
        types.performItemClick(types.getChildAt(2), 2, 2);
        waitFor("the failure", () -> "当前没有音乐列表！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, songs.getCount());
        // My music did not load; its use-now bar still plays the chosen song.
        music.findViewById(R.id.linear_music_tab_two).performClick();
        settle("my music failed", () -> music.findViewById(R.id.linear_music_local_null).getVisibility() == View.VISIBLE);
        // The player count is taken first, so the check below needs a newly created player.
        int before = players.size();
        music.findViewById(R.id.rela_music_local_mode).performClick();
        waitFor("the chosen song", () -> players.size() > before && playing("s501.wav"));
    }

    @Test
    public void musicScreenTurnedThenLeftWhileMyMusicLoads() {
        InvitationMode editor = editor();
        GolbalValue.setLoginPhone("13800000000");
        editor.findViewById(R.id.linear_invitation_mode_bmusic).performClick();
        // The screen is built from the intent the editor started, so the test holds its controller
        // and can recreate and destroy it.
        ActivityController<MusicMan> screen = Robolectric.buildActivity(MusicMan.class, startedForResult(editor, MusicMan.class).intent).setup();
        waitFor("songs", () -> shown(screen.get()).contains("清晨序曲"));
        // Turned: the pager brings back its own pages, which the screen then works with.
        MusicMan music = screen.recreate().get();
        waitFor("songs again", () -> shown(music).contains("清晨序曲"));
        ListView songs = music.findViewById(R.id.lv_music_mode_music);
        songs.performItemClick(songs.getChildAt(1), 1, 1);
        later(10);
        songs.getChildAt(1).findViewById(R.id.btn_invitation_mode_music_itemuser).performClick();
        idle();
        assertTrue(shown(music), shown(music).endsWith("爱的礼赞 | 00:03 | 当前使用 · 点击试听"));
        // Left while my music's list is on its way: the server answers only once the screen is gone.
        RefreshLayout list;
        // The server's lock is held across the tab click, the wait for Refreshing and the destroy,
        // so the request waits until the screen is gone.
        synchronized (server) {
            music.findViewById(R.id.linear_music_tab_two).performClick();
            settle("the request", () -> music.findViewById(R.id.xref_music_local) != null
                    && ((RefreshLayout) music.findViewById(R.id.xref_music_local)).getState() == RefreshState.Refreshing);
            list = music.findViewById(R.id.xref_music_local);
            screen.pause().stop().destroy();
        }
        // Once the lock is released the answer arrives. The list must leave Refreshing after its
        // screen was destroyed.
        waitFor("the answer", () -> list.getState() != RefreshState.Refreshing);
    }
}
