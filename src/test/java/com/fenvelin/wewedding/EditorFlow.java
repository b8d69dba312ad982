package com.fenvelin.wewedding;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.fenvelin.ecard.AppTest;
import com.fenvelin.publics.GolbalValue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The invitation screen as a user reaches it, shared by the editor, photo, text, map and save tests. */
abstract class EditorFlow extends AppTest {
    final List<MediaPlayer> players = new ArrayList<>();

    /** From the start as user 20001: the library, the first template's preview, "制作同款", the editor. */
    static InvitationMode editor(AppTest test) {
        return test.makeSame(test.openTemplate("20001", "红韵良缘"));
    }

    /** The texts of all pages of the invitation, as its list builds them. */
    static List<String> pages(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
        return out;
    }

    /** A form POST straight to the backend stand-in (to set up its data). */
    String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Music players are kept, photos may be read. */
    @Before
    public void musicAndGallery() {
        ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(p));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        freshProcess();
    }

    /**
     * What a new process starts with: no venue picture or photos handed over in the static state.
     */
    @After
    public void freshProcess() {
        GolbalValue.setBitmapAmap(null);
        GolbalValue.setListCheckFile(null);
    }

    /** The last row of the invitation: cover picture and RSVP block. */
    static View footer(ListView lv) {
        lv.setSelection(lv.getAdapter().getCount() - 1);
        later(100);
        return lv.getChildAt(lv.getChildCount() - 1);
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The first view of this type under v. */
    static <T extends View> T first(View v, Class<T> type) {
        return all(v).stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }
}
