package com.fenvelin.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import io.flutter.plugin.common.MethodChannel;

/**
 * Base of the job tests: runs the backend stand-in on 127.0.0.1 and starts the program as it starts,
 * MainActivity with its plugins, doing the Dart side's part through the engine's messenger.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected MainActivity main;

    @Before
    public void startServerAndApp() throws Exception {
        // The picture selector's double-tap guard is static; Robolectric's clock restarts per test.
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1000);
        server = BackendServer.start(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The reply a Dart-side call got: "success", "error" or "notImplemented", and its value. */
    public static class Reply implements MethodChannel.Result {
        public String kind;
        public Object value;

        @Override public void success(Object result) { kind = "success"; value = result; }
        @Override public void error(String code, String message, Object details) { kind = "error"; value = message; }
        @Override public void notImplemented() { kind = "notImplemented"; }
    }

    /** Calls a method on a channel as the Dart side does; arguments are key, value pairs. */
    protected Reply call(String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        Reply reply = new Reply();
        main.getFlutterEngine().getDartExecutor().invokeMethod(channel, method, args, reply);
        idle();
        return reply;
    }

    /** zw_invitation/openInvitation with the stand-in server's URL, as the Dart side opens the library. */
    public Reply openInvitation(String userId, String modeNumber) {
        return call("zw_invitation", "openInvitation", "userid", userId, "token", null, "auth", null,
                "httph", server.url(), "httpb", server.url(), "clicktype", "0", "debug", true,
                "modeNumber", modeNumber);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Takes the next activity the app started, checks its class and starts it as Android would. */
    public <T extends Activity> T next(Class<T> type) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The system's permission dialog is not one of the app's screens.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity was started", intent);
        assertEquals(intent.toString(), type.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app to start the given screen for a result; other starts queued before it are passed over. */
    protected static org.robolectric.shadows.ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] found = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitFor(type.getSimpleName(), () -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r; found[0] == null && (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.getComponent() != null && type.getName().equals(r.intent.getComponent().getClassName())) found[0] = r;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A small solid PNG in the app's files, as a photo on the phone (the editor empties the cache dir). */
    protected static java.io.File photo(String name, int color, int w, int h) throws java.io.IOException {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        java.io.File f = new java.io.File(context().getFilesDir(), name + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    protected static String shown(Activity a) {
        return String.join(" | ", texts(a.getWindow().getDecorView()));
    }

    protected static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
