/*
 * Drives the url_launcher plugin's Android side through its channel. canLaunch depends on whether
 * any activity resolves a VIEW intent for the URL. launch either starts a VIEW intent or opens the
 * plugin's WebViewActivity with a title, and closeWebView finishes that page. Failures come back
 * as reply values: no app for the scheme, or no foreground activity.
 */
package com.fenvelin.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import io.flutter.plugins.urllauncher.UrlLauncherPlugin.WebViewActivity;

public class UrlLauncherPluginTest extends AppTest {
    private static final String CH = "plugins.flutter.io/url_launcher";

    @Test
    public void canLaunchOnlyWhenABrowserHandlesTheUrl() {
        String url = server.url() + "/privacy.html";
        // No activity resolves the URL at first, so canLaunch is false.
        assertEquals(false, call(CH, "canLaunch", "url", url).value);
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        // Registering an activity with a VIEW/DEFAULT filter for http makes the http URL resolve;
        // the server's URL uses that scheme.
        pm.addIntentFilterForActivity(browser, filter);
        assertEquals(true, call(CH, "canLaunch", "url", url).value);
    }

    @Test
    public void launchInBrowserStartsAViewIntent() {
        String url = server.url() + "/privacy.html";
        Reply r = call(CH, "launch", "url", url, "useWebView", false, "enableJavaScript", false);
        assertEquals("success", r.kind);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void launchWithNoAppForTheUrlOrNoActivityAnswersAnError() {
        // checkActivities(true) makes startActivity throw when nothing resolves, and the plugin
        // reports that as the message checked below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Reply r = call(CH, "launch", "url", "weixin://dl/business", "useWebView", false, "enableJavaScript", false);
        assertEquals("No Activity found to handle intent { weixin://dl/business }", r.value);
        // Attaching a null activity leaves the plugin with no foreground activity, so even a
        // WebView launch answers an error.
        main.getFlutterEngine().attachToActivity(null);
        r = call(CH, "launch", "url", server.url() + "/privacy.html", "useWebView", true, "enableJavaScript", false);
        assertEquals("Launching a URL requires a foreground activity.", r.value);
    }

    @Test
    public void launchInWebViewShowsThePageUntilCloseWebView() {
        String url = server.url() + "/privacy.html";
        Reply r = call(CH, "launch", "url", url, "useWebView", true, "enableJavaScript", true,
                "titleText", "隐私政策", "optionalTitleText", "备用");
        assertEquals("success", r.kind);
        WebViewActivity page = next(WebViewActivity.class);
        // The page's only shown text is the title given in the call.
        assertEquals("隐私政策", shown(page));
        WebView web = find(page.getWindow().getDecorView());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // enableJavaScript true reaches the WebView's settings.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("success", call(CH, "closeWebView").kind);
        assertTrue(page.isFinishing());
    }

    private static WebView find(android.view.View v) {
        // Depth-first search of the view tree; returns the first WebView met, or null if there is
        // none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
