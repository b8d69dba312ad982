/*
 * Serves the "plugins.flutter.io/url_launcher" method channel with three calls: canLaunch, launch
 * and closeWebView. A launch either sends an ACTION_VIEW intent to another app or starts the
 * nested WebViewActivity, passing the URL, the JavaScript flag and the title texts as intent
 * extras. closeWebView sends a "close" broadcast limited to this app's package, and each open
 * WebViewActivity's receiver finishes that activity when it arrives. The engine binding supplies
 * the application context and channel, which canLaunch and closeWebView rely on. The activity
 * binding is needed only by launch and is cleared whenever the activity detaches.
 */
package io.flutter.plugins.urllauncher;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UrlLauncherPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {
  /**
   * Holds the current activity attachment; it is null between detach and reattach, for example
   * during a configuration change, so launch must check it before use.
   */
  private ActivityPluginBinding activityPluginBinding;
  private MethodChannel channel;
  private MethodCall call;
  private MethodChannel.Result result;
  /**
   * Set only while attached to the engine; canLaunch and closeWebView dereference it without a
   * null check.
   */
  private Context applicationContext;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    applicationContext = binding.getApplicationContext();
    channel = new MethodChannel(binding.getBinaryMessenger(), "plugins.flutter.io/url_launcher");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    applicationContext = null;
    channel.setMethodCallHandler(null);
    channel = null;
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
    this.activityPluginBinding = activityPluginBinding;
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    activityPluginBinding = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(
      ActivityPluginBinding activityPluginBinding) {
    this.activityPluginBinding = activityPluginBinding;
  }

  @Override
  public void onDetachedFromActivity() {
    activityPluginBinding = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Read once for every method; closeWebView and unknown methods ignore it.
    String url = call.argument("url");

    if (call.method.equals("canLaunch")) {
      canLaunch(url, result);
    } else if (call.method.equals("launch")) {
      boolean useWebView = call.argument("useWebView");
      boolean enableJavaScript = call.argument("enableJavaScript");

      // The binding may exist while its activity is gone, so both levels are checked before
      // starting anything.
      Activity activity = activityPluginBinding == null ? null : activityPluginBinding.getActivity();
      if (activity == null) {
        result.error("NO_ACTIVITY", "Launching a URL requires a foreground activity.", null);
        return;
      }

      Intent launchIntent;

      if (useWebView) {
        // An explicit intent to the nested activity, which reads these four extras back in its
        // onCreate using the same keys.
        launchIntent = new Intent(activity, WebViewActivity.class);
        launchIntent.putExtra(WebViewActivity.EXTRA_URL, url);
        launchIntent.putExtra(WebViewActivity.EXTRA_ENABLE_JS, enableJavaScript);
        launchIntent.putExtra(WebViewActivity.EXTRA_TITLE, (String) call.argument("titleText"));
        launchIntent.putExtra(
            WebViewActivity.EXTRA_OPTIONAL_TITLE, (String) call.argument("optionalTitleText"));
      } else {
        // An implicit intent, so the system picks the handling app; if none matches, startActivity
        // throws and the catch below reports it.
        launchIntent = new Intent(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse(url));
      }

      try {
        activity.startActivity(launchIntent);
      } catch (ActivityNotFoundException e) {
        result.error("ACTIVITY_NOT_FOUND", "No Activity found to handle intent { " + url + " }", null);
        // Returning here keeps result from being answered twice, since success follows the try
        // block.
        return;
      }
      result.success(null);
    } else if (call.method.equals("closeWebView")) {
      Intent intent = new Intent("close");
      // Restricting the broadcast to this package means only receivers in this app, such as the
      // one WebViewActivity registers, get the close request.
      intent.setPackage(applicationContext.getPackageName());
      applicationContext.sendBroadcast(intent);
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  private void canLaunch(String urlString, MethodChannel.Result result) {
    Intent launchIntent = new Intent(Intent.ACTION_VIEW);
    launchIntent.setData(Uri.parse(urlString));
    // resolveActivity returns null when no activity matches the intent, which makes the answer
    // false.
    ComponentName componentName = launchIntent.resolveActivity(applicationContext.getPackageManager());
    // A match on the named fallback component is also reported as not launchable, so the result is
    // true only for a real handler.
    result.success(componentName != null
        && !"{com.android.fallback/com.android.fallback.Fallback}".equals(componentName.toShortString()));
  }

  /**
   * A full-screen activity built entirely in code: a white spacer under the translucent status
   * bar, a title bar with a back button, a divider, and a web view with a thin progress line laid
   * over its top edge.
   */
  public static class WebViewActivity extends Activity {
    static final String EXTRA_URL = "url";
    static final String EXTRA_ENABLE_JS = "enableJavaScript";
    static final String EXTRA_TITLE = "titleText";
    static final String EXTRA_OPTIONAL_TITLE = "optionalTitleText";
    private WebView webview;
    private BroadcastReceiver broadcastReceiver;
    private TextView titleTextView;
    private View progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The status bar is drawn translucent and the layout extends beneath it; buildBodyView adds
      // a spacer of status bar height on the same API levels so the content starts below it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0x40000000);
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      }

      // Must run before the extras are applied, because it creates the webview, titleTextView and
      // progress fields used below.
      View bodyView = buildBodyView();
      setContentView(bodyView);

      Intent intent = getIntent();
      final String url = intent.getStringExtra(EXTRA_URL);
      Boolean enableJavaScript = intent.getBooleanExtra(EXTRA_ENABLE_JS, false);

      final String titleText = intent.getStringExtra(EXTRA_TITLE);
      String optionalTitleText = intent.getStringExtra(EXTRA_OPTIONAL_TITLE);
      // titleText takes priority; optionalTitleText is shown only when titleText is empty, and
      // onReceivedTitle then fills in the page title only when titleText is empty.
      if (!TextUtils.isEmpty(titleText)) {
        titleTextView.setText(titleText);
      } else if (!TextUtils.isEmpty(optionalTitleText)) {
        titleTextView.setText(optionalTitleText);
      }

      webview.loadUrl(url);
      if (enableJavaScript) {
        webview.getSettings().setJavaScriptEnabled(enableJavaScript);
      }
      webview.getSettings().setDisplayZoomControls(false);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      }
      webview.setHorizontalScrollBarEnabled(false);
      webview.setVerticalScrollBarEnabled(false);
      webview.setWebViewClient(
          new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
              view.loadUrl(request.getUrl().toString());
              return false;
            }
          });
      webview.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
          // A supplied titleText is never overwritten by the page's own title.
          if (TextUtils.isEmpty(titleText)) {
            titleTextView.setText(title);
          }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

          // The progress line's width is a percentage of the full screen width; e.g. at 50 on a
          // 1080 px screen it is 540 px wide.
          final int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
          int progressDuration = 3000;

          // Converts the bar's current width back to a percentage; e.g. 540 px of 1080 px gives
          // 50.
          int currentProgress = (int) (progress.getWidth() * 100.0f / widthPixels);
          // The running animator is kept in the view's tag so each new progress report can cancel
          // it and continue from the bar's current width.
          final ValueAnimator oldAnimator = (ValueAnimator) progress.getTag();
          if (oldAnimator != null) {
            oldAnimator.cancel();
            progress.setTag(null);
          }

          // Starts from the smaller of the current and new values; e.g. current 50 and new 80
          // animates 50 to 80, while current 50 and new 30 jumps straight to 30.
          ValueAnimator progressAnimator = ObjectAnimator.ofInt(
                  Math.min(currentProgress, newProgress),
                  newProgress);
          progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              int animatedVal = (int) animation.getAnimatedValue();
              ViewGroup.LayoutParams progressParams = progress.getLayoutParams();
              // E.g. an animated value of 80 on a 1080 px screen sets the width to 864 px.
              progressParams.width = (int) (animatedVal * 0.01f * widthPixels);
              progress.setLayoutParams(progressParams);
              // At 99 or above the tag is cleared and the bar is hidden one second later, but only
              // if no newer animator has put itself in the tag by then.
              if (animatedVal >= 99) {
                ValueAnimator preAnimator = (ValueAnimator) progress.getTag();
                if (preAnimator != null) {
                  progress.setTag(null);
                }
                progress.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (progress.getTag() == null) {
                      progress.setVisibility(View.INVISIBLE);
                    }
                  }
                }, 1000);
              } else {
                if (progress.getVisibility() != View.VISIBLE) {
                  progress.setVisibility(View.VISIBLE);
                }
              }
            }
          });
          progressAnimator.setDuration(progressDuration);
          // Stored before start so the next progress report finds and cancels this animator.
          progress.setTag(progressAnimator);
          progressAnimator.start();
        }
      });
      broadcastReceiver =
          new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
              if ("close".equals(intent.getAction())) {
                finish();
              }
            }
          };
      // Lets the plugin's closeWebView call finish this activity; onDestroy unregisters it.
      registerReceiver(broadcastReceiver, new IntentFilter("close"));
    }

    View buildBodyView() {
      LinearLayout linearLayout = new LinearLayout(this);
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        View statusBarView = new View(this);
        statusBarView.setBackgroundColor(Color.WHITE);
        // The spacer matches the status bar height so the title bar is not drawn under the
        // translucent status bar.
        statusBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        linearLayout.addView(statusBarView);
      }
      linearLayout.addView(buildTitleView());
      linearLayout.addView(buildTitleDiverView());
      // Added last with MATCH_PARENT height, so the web view container takes the space left below
      // the title bar and divider.
      linearLayout.addView(buildWebView());
      return linearLayout;
    }

    View buildWebView() {
      webview = new WebView(this);
      webview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

      FrameLayout container = new FrameLayout(this);
      container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      container.addView(webview);
      // Added after the web view, so the FrameLayout draws the progress line on top of the page.
      container.addView(buildProgressView());
      return container;
    }

    View buildProgressView() {
      int progressViewHeight = dp2Px(1);
      FrameLayout container = new FrameLayout(this);
      // A 1 dp tall strip pinned to the top-left; the inner view starts at width 0 and is widened
      // by onProgressChanged.
      FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressViewHeight, Gravity.TOP | Gravity.LEFT);
      cParams.topMargin = dp2Px(1);
      container.setLayoutParams(cParams);

      progress = new View(this);
      progress.setLayoutParams(new FrameLayout.LayoutParams(0, progressViewHeight));
      progress.setBackgroundColor(0XAAC86068);
      container.addView(progress);
      return container;
    }

    View buildTitleDiverView() {
      View divider = new View(this);
      divider.setBackgroundColor(0XFFD8D8D8);
      divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
      return divider;
    }

    View buildTitleView() {
      FrameLayout container = new FrameLayout(this);
      container.setBackgroundColor(Color.WHITE);
      container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(45)));
      container.addView(buildTitleBackView());
      container.addView(buildTitleTextView());
      return container;
    }

    int getStatusBarHeight() {
      // Looks up the platform's status bar dimension by name; if it is not found the id is 0 and
      // the height falls back to 0.
      int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
      return resourceId > 0 ?
              getApplicationContext().getResources().getDimensionPixelSize(resourceId) :
              0;
    }

    View buildTitleTextView() {
      int maxTextWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
      int maxTitleToEdge = dp2Px(50);
      titleTextView = new TextView(this);
      titleTextView.setTextColor(0XFF333333);
      titleTextView.setTextSize(18);
      titleTextView.setMaxLines(1);
      titleTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
      // Leaves 50 dp on each side for the back button; e.g. a 1080 px screen at density 3 gives
      // 1080 - 2 × 150 = 780 px.
      titleTextView.setMaxWidth(maxTextWidth - maxTitleToEdge * 2);
      titleTextView.setEllipsize(TextUtils.TruncateAt.END);
      return titleTextView;
    }

    View buildTitleBackView() {
      FrameLayout container = new FrameLayout(this);
      container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
      ImageView img = new ImageView(this);
      img.setImageResource(R.mipmap.ic_webview_back);
      FrameLayout.LayoutParams iParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
      iParams.leftMargin = iParams.rightMargin = dp2Px(20);
      img.setLayoutParams(iParams);
      container.addView(img);

      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The back button closes the activity outright, unlike the hardware back key, which
          // first walks the web history.
          finish();
        }
      });
      return container;
    }

    @Override
    protected void onDestroy() {
      super.onDestroy();
      // Pairs with the registration in onCreate so the receiver does not outlive the activity.
      unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Check if the key event was the Back button and if there's history
      if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
        webview.goBack();
        return true;
      }
      // If it wasn't the Back key or there's no web page history, bubble up to the default
      // system behavior (probably exit the activity)
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Converts dp to pixels with the system display density and truncates the result; e.g. 45 dp at
   * density 3.0 gives 135 px, and 1 dp at density 1.5 gives 1 px.
   */
  static int dp2Px(float dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
  }
}
