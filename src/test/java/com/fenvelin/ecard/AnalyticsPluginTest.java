package com.fenvelin.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class AnalyticsPluginTest extends AppTest {

    /** The account Umeng keeps for the signed-in profile. */
    private static SharedPreferences umengAccount() {
        return context().getSharedPreferences("mobclick_agent_user_" + context().getPackageName(), 0);
    }

    /** Whether Umeng's local store holds an event with this id (it keeps events there until it may send them). */
    private static boolean umengKeeps(String eventId) {
        File db = context().getDatabasePath("ua.db");
        if (!db.exists()) return false;
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery("select __e from __et", null)) {
            while (c.moveToNext()) if (eventId.equals(c.getString(0))) return true;
            return false;
        } catch (RuntimeException e) { // not written yet
            return false;
        }
    }

    /** A file Baidu statistics keep in the app's files, or "" before it is written. */
    private static String baiduFile(String name) {
        try {
            File f = new File(context().getFilesDir(), name);
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void umengChannelEventAndProfile() {
        String ch = "flutter_umeng";
        Reply channel = call(ch, "getChannel");
        assertEquals("success", channel.kind);
        assertNull(channel.value); // Umeng is never initialised natively here (no UMConfigure call), so it knows no channel.
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("template", "1001");
        call(ch, "onEvent", "eventId", "share_card", "map", attrs);
        // Without a platform the account is signed in on its own; with one, under that platform. Umeng stores the
        // event it holds as the next call comes.
        call(ch, "onProfileSignIn", "userId", "20001");
        waitFor("the account", () -> "20001".equals(umengAccount().getString("au_u", null)));
        assertEquals("_adhoc", umengAccount().getString("au_p", null));
        waitFor("the event kept", () -> umengKeeps("share_card"));
        call(ch, "onProfileSignIn", "userId", "20002", "platform", "WX");
        waitFor("the account on WX", () -> "20002".equals(umengAccount().getString("au_u", null)));
        assertEquals("WX", umengAccount().getString("au_p", null));
        call(ch, "onProfileSignOff");
        waitFor("the sign-off", () -> umengAccount().getAll().isEmpty());
    }

    @Test
    public void umengSignInWithoutUserIdIsRefused() {
        Reply r = call("flutter_umeng", "onProfileSignIn", "userId", "", "platform", "WX");
        assertEquals("error", r.kind);
        assertEquals("userId", r.value);
    }

    @Test
    public void baiduChannelPagesAndEvent() throws Exception {
        String ch = "flutter_baidu";
        assertEquals("local", call(ch, "getChannel").value);
        call(ch, "onPageStart", "name", "home");
        call(ch, "onPageEnd", "name", "home");
        Map<String, String> attrs = new HashMap<>();
        attrs.put("template", "1001");
        call(ch, "onEvent", "eventId", "share_card", "label", "", "map", attrs);
        // Baidu keeps the session's page visits and the events in the app's files.
        waitFor("the page visit", () -> baiduFile("__local_last_session.json").contains("\"n\":\"home\""));
        waitFor("the event", () -> baiduFile("__local_stat_cache.json").contains("share_card"));
        JSONObject event = new JSONObject(baiduFile("__local_stat_cache.json")).getJSONArray("ev").getJSONObject(0);
        assertEquals("share_card", event.getString("i"));
        assertEquals("share_card", event.getString("l")); // no label: the event id stands for it
        JSONObject attribute = event.getJSONArray("attribute").getJSONObject(0);
        assertEquals("template=1001", attribute.getString("k") + "=" + attribute.getString("v"));
    }
}
