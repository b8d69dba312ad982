package com.fenvelin.ecard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvelin.wewedding.InvitationTablayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README): starts the program, does the Dart side's part (openInvitation with the
 * backend stand-in's URL), prints what came back and the texts shown, and writes the screen to
 * target/start.png. Run with: mvn -B -q test -Dtest=StartExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + server.url());
        Reply reply = call("flutter_thirdsdk", "isSupport", "shareMedia", "wxsession");
        System.out.println("flutter_thirdsdk/isSupport wxsession -> " + reply.kind + " " + reply.value);
        reply = openInvitation("", null);
        System.out.println("zw_invitation/openInvitation -> " + (reply.kind == null ? "no reply (the plugin keeps it)" : reply.kind));
        InvitationTablayout library = next(InvitationTablayout.class);
        waitFor("the template library", () -> shown(library).contains("更多"));
        Thread.sleep(500);
        idle();
        File png = new File("target/start.png");
        save(library, png);
        System.out.println("shown: " + shown(library));
        System.out.println("picture: " + png.getAbsolutePath());
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
