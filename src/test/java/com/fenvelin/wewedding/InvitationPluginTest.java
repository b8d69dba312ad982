/*
 * Tests the invitation entry and its plugin channel. The first test opens template number 1003 and
 * waits for its preview screen to show the title line. The second test calls the plugin's picker
 * methods and checks that each reply stays empty until files are picked, then succeeds with their
 * paths. It also checks that the two short-video SDK calls answer success.
 */
package com.fenvelin.wewedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvelin.ecard.AppTest;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

public class InvitationPluginTest extends AppTest {

    @Test
    public void openInvitationWithATemplateNumberPreviewsThatTemplate() {
        openInvitation("20001", "1003");
        InvitationMode preview = next(InvitationMode.class);
        waitFor("the template", () -> shown(preview).contains("龙凤呈祥 | 6图 | 制作同款"));
    }

    @Test
    public void pickersAnswerThePickedFilesAndTikTokCallsAnswer() throws Exception {
        File a = photo("a", 0xFFCC3344, 120, 160), b = photo("b", 0xFF3344CC, 120, 160);
        Reply images = call("zw_invitation", "pickImages", "maxCount", 9, "allowCrop", false);
        // The reply has no kind yet, because the image picker answers only once pick hands it
        // files.
        assertNull(images.kind);
        pick(a, b);
        assertEquals("success", images.kind);
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), images.value);

        File clip = new File(context().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Reply video = call("zw_invitation", "pickVideos");
        pick(clip);
        assertEquals("success", video.kind);
        // The video reply's value is a map, and its asset entry carries the picked clip's path.
        assertEquals(clip.getPath(), ((Map<?, ?>) video.value).get("asset"));

        // Both SDK calls answer success at once, with no picking or waiting between.
        assertEquals("success", call("zw_invitation", "initTikToKSdk", "appid", "100001", "channel", "huawei").kind);
        assertEquals("success", call("zw_invitation", "tikTokRegister", "channel", "huawei").kind);
    }
}
