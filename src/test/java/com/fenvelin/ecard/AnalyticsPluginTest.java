package com.fenvelin.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AnalyticsPluginTest extends AppTest {

    @Test
    public void umengChannelPagesEventAndProfile() {
        String ch = "flutter_umeng";
        Reply channel = call(ch, "getChannel");
        assertEquals("success", channel.kind);
        assertNull(channel.value); // Umeng is never initialised natively here (no UMConfigure call), so it knows no channel.
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("template", "1001");
        for (Reply r : new Reply[]{call(ch, "onPageStart", "name", "home"), call(ch, "onPageEnd", "name", "home"),
                call(ch, "onEvent", "eventId", "share_card", "map", attrs),
                call(ch, "onProfileSignIn", "userId", "20001"), call(ch, "onProfileSignIn", "userId", "20001", "platform", "WX"),
                call(ch, "onProfileSignOff")}) {
            assertEquals("success", r.kind);
        }
    }

    @Test
    public void umengSignInWithoutUserIdIsRefused() {
        Reply r = call("flutter_umeng", "onProfileSignIn", "userId", "", "platform", "WX");
        assertEquals("error", r.kind);
        assertEquals("userId", r.value);
    }

    @Test
    public void baiduChannelPagesAndEvent() {
        String ch = "flutter_baidu";
        assertEquals("local", call(ch, "getChannel").value);
        Map<String, String> attrs = new HashMap<>();
        attrs.put("template", "1001");
        for (Reply r : new Reply[]{call(ch, "onPageStart", "name", "home"), call(ch, "onPageEnd", "name", "home"),
                call(ch, "onEvent", "eventId", "share_card", "label", "", "map", attrs)}) {
            assertEquals("success", r.kind);
        }
    }
}
