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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvelin.modle.MouldModel;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.view.HorizontalListView;
import com.fenvelin.wewedding.InvitationMode;
import com.fenvelin.wewedding.InvitationTablayout;
import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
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
    /** The template library as {@link #openLibrary} opened it, kept to go back to it. */
    protected ActivityController<InvitationTablayout> libraryShown;
    protected InvitationTablayout library;
    /** The gallery the editor opened as it started, until the user picks from it. */
    protected Intent gallery;

    @Before
    public void startServerAndApp() throws Exception {
        // The picture selector's double-tap guard is static; Robolectric's clock restarts per test.
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1000);
        // Music files play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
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

    /** Lets ms of time pass on the main looper (animations, delayed posts). */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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

    /** The next screen the app started, or null. */
    private static Intent nextStarted() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The system's permission dialog is not one of the app's screens.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    /** The screen {@link #next} started last, to close it as Android does. */
    protected ActivityController<? extends Activity> nextShown;

    /** Takes the next activity the app started, checks its class and starts it as Android would. */
    public <T extends Activity> T next(Class<T> type) {
        // A screen may be started only once a network reply arrives.
        Intent[] started = new Intent[1];
        waitFor("a screen to start", () -> (started[0] = nextStarted()) != null);
        Intent intent = started[0];
        assertEquals(intent.toString(), type.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
        ActivityController<T> shown = Robolectric.buildActivity(type, intent).setup();
        nextShown = shown;
        return shown.get();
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

    /** In the gallery the app opened, the user ticks these files and confirms. */
    public void pick(File... files) {
        Intent opened = nextStarted();
        if (opened == null) opened = gallery;
        gallery = null;
        assertNotNull("no gallery was opened", opened);
        assertEquals(PictureSelectorSupporterActivity.class.getName(), opened.getComponent().getClassName());
        PictureSelectorSupporterActivity picker = Robolectric.buildActivity(PictureSelectorSupporterActivity.class, opened).setup().get();
        PictureCommonFragment page = (PictureCommonFragment) picker.getSupportFragmentManager().getFragments().get(0);
        for (File f : files) page.confirmSelect(LocalMedia.generateLocalMedia(context(), f.getPath()), false);
        idle();
        picker.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        waitFor("the picker to deliver", picker::isFinishing);
    }

    /** Asks the login screen for an SMS code: the captcha popup's page answers through the bridge the code registers;
     * returns the code the server sent. */
    public String smsCode(Activity login, String phone) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        login.findViewById(R.id.tv_login_getcode).performClick();
        idle();
        WebView web = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.web_login_verify);
        ((PopupWindows.TencentCaptchaJsInterface) shadowOf(web).getJavascriptInterface("messageHandlers"))
                .onSuccess("{\"ret\":0,\"appid\":\"\",\"ticket\":\"tk1x2y3z\",\"randstr\":\"aB3dE6\"}");
        waitFor("the SMS code", () -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }

    /** The login screen the app opened for a result: phone, SMS code, privacy box, login; its answer goes back. */
    public void logIn(Activity from, String phone) {
        Intent asked = startedForResult(from, Login.class).intent;
        Login login = Robolectric.buildActivity(Login.class, asked).setup().get();
        ((EditText) login.findViewById(R.id.et_login_code)).setText(smsCode(login, phone));
        login.findViewById(R.id.im_login_check).performClick();
        login.findViewById(R.id.btn_login_login).performClick();
        waitFor("the login", login::isFinishing);
        shadowOf(from).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();
    }

    /** Opens the template library as the Dart side does (kept in {@link #libraryShown} to go back to it). */
    public void openLibrary(String userId) {
        openInvitation(userId, null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InvitationTablayout.class.getName(), opened.getComponent().getClassName());
        libraryShown = Robolectric.buildActivity(InvitationTablayout.class, opened).setup();
        library = libraryShown.get();
        waitFor("template strips", () -> shown(library).contains("更多"));
    }

    /** Opens the template library and taps the template with this title. */
    public InvitationMode openTemplate(String userId, String title) {
        openLibrary(userId);
        HorizontalListView strip = null;
        int pos = -1;
        for (View v : all(library.getWindow().getDecorView())) {
            if (v instanceof HorizontalListView && ((HorizontalListView) v).getAdapter() != null) {
                HorizontalListView h = (HorizontalListView) v;
                for (int i = 0; i < h.getAdapter().getCount() - 2; i++)
                    if (title.equals(((MouldModel) h.getAdapter().getItem(i)).getTitle())) { strip = h; pos = i; }
            }
        }
        assertNotNull("no strip shows " + title, strip);
        strip.performItemClick(null, pos, pos);
        InvitationMode preview = next(InvitationMode.class);
        libraryShown.pause().stop();
        return preview;
    }

    /** "制作同款" once the preview has loaded; returns the editor, the gallery it opens kept in {@link #gallery}. */
    public InvitationMode makeSame(InvitationMode preview) {
        waitFor("the template", () -> shown(preview).contains("制作同款"));
        later(4100);
        preview.findViewById(R.id.btn_invitation_mode_user).performClick();
        waitFor("the quota check", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        InvitationMode editor = next(InvitationMode.class);
        gallery = nextStarted();
        waitFor("the editor", () -> shown(editor).contains("照片"));
        later(4100);
        return editor;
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

    /** A view and all views under it. */
    protected static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    protected static String shown(Activity a) {
        return String.join(" | ", texts(a.getWindow().getDecorView()));
    }

    protected static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
