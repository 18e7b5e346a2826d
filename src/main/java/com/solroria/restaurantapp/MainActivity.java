/*
 * Hosts a full-screen WebView that first shows a bundled splash page and then the web app's start
 * page. When the splash page finishes loading, injected JavaScript waits 1.5 seconds and navigates
 * to the start URL, which it reads through the JavaScript bridge. Debug builds or an intent extra
 * skip that delay, and another extra skips the splash entirely. Links whose host equals the start
 * URL's host stay in the WebView, and other links are handed to an external app. The Back key
 * walks back through the WebView history before default handling.
 */
package com.solroria.restaurantapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends AppCompatActivity {

    /**
     * Compared by exact string in onPageFinished, so the delayed redirect fires only on this page.
     */
    private static final String SPLASH_SCREEN_URL = "file:///android_asset/splash/index.html";
    /**
     * Pass this extra to skip showing splash screen, it'll load initial URL directly.
     */
    public static final String EXTRA_SKIP_SPLASH = "SKIP_SPLASH";
    /**
     * Pass this extra to forcefully skip timeout on splash screen.
     * By default, the timeout is skipped in builds with debug flag.
     */
    public static final String EXTRA_SKIP_SPLASH_TIMEOUT = "SKIP_SPLASH_TIMEOUT";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The API exists only from KitKat on, so older devices skip this call.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setSupportActionBar(null);
        webView = new WebView(this);
        setContentView(webView);

        final String allowedHost = Uri.parse(Config.INITIAL_URL).getHost();
        final boolean skipSplashTimeout = Config.SKIP_SPLASH_TIMEOUT || getIntent().getBooleanExtra(EXTRA_SKIP_SPLASH_TIMEOUT, false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                final Uri uriObject = Uri.parse(uri);
                // A URI without a host, such as a mailto: link, fails the null check and is sent
                // out.
                if (uriObject.getHost() != null && uriObject.getHost().equals(allowedHost)) {
                    return false;
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uriObject));
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this URI; the page stays as it is.
                    }
                    // Blocks the WebView's own load whether or not an external app was found.
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.equals(SPLASH_SCREEN_URL) && !skipSplashTimeout) {
                    // When the timeout is skipped, nothing here navigates away from the splash
                    // page.
                    webView.evaluateJavascript("setTimeout(function() { location.href = SolroriaMobileApp.initialURL(); }, 1500);", null);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning false keeps the WebView's default alert handling.
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Registered before the first load so splash page scripts can already call it.
        webView.addJavascriptInterface(new MobileAppInterface(), "SolroriaMobileApp");
        if (shouldSkipSplash()) {
            webView.loadUrl(Config.INITIAL_URL);
        } else {
            webView.loadUrl(SPLASH_SCREEN_URL);
        }
    }

    private boolean shouldSkipSplash() {
        return getIntent().getBooleanExtra(EXTRA_SKIP_SPLASH, false);
    }

    /**
     * Page scripts can call only the annotated methods, and those calls run on a WebView
     * background thread, not the UI thread.
     */
    private class MobileAppInterface {
        @JavascriptInterface
        public boolean isMobileApp() {
            Log.d("MainActivity", "Page checks whether it's mobile app");
            return true;
        }

        @JavascriptInterface
        public String splashTitle() {
            return "";
        }

        @JavascriptInterface
        public String splashSubtitle() {
            return "";
        }

        @JavascriptInterface
        public String initialURL() {
            return Config.INITIAL_URL;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At the first page, Back falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
