/*
 * Shows the web page whose address arrives in the "url" intent extra, inside a WebView under a
 * toolbar. onCreate reads the extra, initElements looks up the views, and then initToolbar and
 * initWebView use them. The WebViewClient shows the progress bar during each load and closes the
 * screen with a toast when the main page fails. Back and the toolbar's up button step through the
 * WebView's history before leaving, and onDestroy tears the WebView down.
 */
package com.lorderex.signalsplatform.Activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crash.FirebaseCrash;
import com.lorderex.signalsplatform.R;

public class WebActivity extends AppCompatActivity {
  protected Toolbar toolbar;
  protected WebView mWebview;
  protected RelativeLayout mWebViewBox;
  protected String UrlString;
  /**
   * Shown while a page loads and hidden when it finishes; the callbacks check it for null because
   * onDestroy clears it.
   */
  protected ProgressBar mPB;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);

    Bundle data = getIntent().getExtras();
    if (data != null && data.getString("url") != null) {
      UrlString = data.getString("url");
    } else {
      goFinish();
    }
    // initElements must run first, since the toolbar and WebView setup read the fields it assigns.
    initElements();
    initToolbar();
    initWebView();
  }

  protected void initElements() {
    toolbar = findViewById(R.id.web_toolbar);
    mWebViewBox = findViewById(R.id.content_view_web);
    mWebview = findViewById(R.id.target_webview);
    mPB = findViewById(R.id.toolbar_progress_bar);
  }

  protected void initToolbar() {
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setTitle("");
    }
  }

  protected void initWebView() {
    // WebView timers are shared by the whole process and destroyWebView pauses them, so they are
    // resumed here for this page.
    mWebview.resumeTimers();
    mWebview.loadUrl(UrlString);
    WebSettings settings = mWebview.getSettings();
    settings.setJavaScriptEnabled(true);
    // Appends "; app:" and the package name to the default user agent, letting the loaded site
    // recognise requests from this app.
    settings.setUserAgentString(settings.getUserAgentString() + "; app:" + getApplicationContext().getPackageName());
    mWebview.setWebViewClient(new WebViewClient() {
      @SuppressWarnings("deprecation")
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Failures of URLs containing ".js" or ".css" anywhere, in any letter case, are ignored.
        // For example, a failing "/main.CSS" leaves the page up, while any other failing URL
        // blanks the view, shows a toast and closes the screen.
        if (!failingUrl.toLowerCase().contains(".js") && !failingUrl.toLowerCase().contains(".css")) {
          view.stopLoading();
          view.loadData("", "text/html", "utf-8");
          Toast.makeText(WebActivity.this, getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
          goFinish();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
      }

      // On API 23+ this overload fires instead, for subresources too. Only a main page failure is
      // forwarded to the older one, which reports just those.
      @TargetApi(Build.VERSION_CODES.M)
      @Override
      public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
        // Redirect to deprecated method, so you can use it in all SDK versions
        if (req.isForMainFrame())
          onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), req.getUrl().toString());
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        try {
          if (mPB != null) {
            mPB.setVisibility(View.VISIBLE);
          }
        } catch (Exception ex) {
          // A failure here is only logged and reported to FirebaseCrash, so the page keeps
          // loading.
          FirebaseCrash.logcat(Log.ERROR, "progressBarVisibility", ex.getMessage());
          FirebaseCrash.report(ex);
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
          if (mPB != null) {
            mPB.setVisibility(View.GONE);
          }
        } catch (Exception ex) {
          FirebaseCrash.logcat(Log.ERROR, "progressBarVisibility", ex.getMessage());
          FirebaseCrash.report(ex);
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    toolbar = null;
    mPB = null;
    // The WebView is torn down while its container is still referenced, because destroyWebView
    // starts by emptying that container.
    destroyWebView();
    mWebViewBox = null;
    super.onDestroy();
  }

  public void destroyWebView() {
    mWebViewBox.removeAllViews();
    if (mWebview != null) {
      mWebview.clearHistory();
      mWebview.clearCache(true);
      // clearView is used below API 18; from then on, loading about:blank blanks the page instead.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        mWebview.clearView();
      } else {
        mWebview.loadUrl("about:blank");
      }
      mWebview.freeMemory();
      // pauseTimers stops JavaScript timers for every WebView in the process; initWebView resumes
      // them for the next page.
      mWebview.pauseTimers();
      mWebview.destroy();
      mWebview = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Up steps back in history when it can and then still returns the superclass result; only
      // when there is no history does it close the screen and consume the event.
      if (!mWebview.canGoBack()) {
        goFinish();
        return true;
      } else {
        mWebview.goBack();
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    if (mWebview.canGoBack()) {
      mWebview.goBack();
    } else {
      super.onBackPressed();
      overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
  }

  /**
   * Closes the activity with the same fade transition that onBackPressed uses when it leaves.
   */
  protected void goFinish() {
    finish();
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
  }
}
