/*
 * Drives MainActivity under Robolectric and checks its WebView: which page loads first depending
 * on intent extras, the JavaScript bridge it registers, the script run once the splash finishes,
 * which links leave the app, and how the back key walks history. Each test builds a fresh activity
 * through start, which also sets the shared activity field that the other helpers and assertions
 * read, so start must run first in every test.
 */
package com.solroria.restaurantapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Asset page a plain launch is expected to load first; reporting it finished is what triggers
     * the redirect script.
     */
    private static final String SPLASH = "file:///android_asset/splash/index.html";

    private MainActivity activity;

    /**
     * Creates, starts and resumes the activity for the given intent, then returns the first child
     * of the content root, which the tests treat as the activity's WebView.
     */
    private WebView start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Calls a public no-argument method by name on the object registered under the JavaScript name
     * SolroriaMobileApp; the annotation check fails the test if page scripts could not reach that
     * method.
     */
    private Object callBridge(WebView webView, String name) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("SolroriaMobileApp");
        Method method = bridge.getClass().getMethod(name);
        assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
        method.setAccessible(true);
        return method.invoke(bridge);
    }

    /**
     * Simulates the page finishing and returns the last script the WebView evaluated, which stays
     * null while no script has been evaluated in this test.
     */
    private String scriptAfterLoading(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void launcherStartsSplashWithBridge() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.solroria.restaurantapp");
        WebView webView = start(launcher);
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        assertEquals(SPLASH, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals(true, callBridge(webView, "isMobileApp"));
        assertEquals(Config.INITIAL_URL, callBridge(webView, "initialURL"));
    }

    @Test
    public void skipSplashLoadsInitialUrl() {
        WebView webView = start(new Intent().putExtra(MainActivity.EXTRA_SKIP_SPLASH, true));
        assertEquals(Config.INITIAL_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void splashPageShipsAndRedirectsOnceLoaded() throws Exception {
        WebView webView = start(new Intent());
        // Opening the asset throws if the splash page is not packaged, failing the test.
        activity.getAssets().open("splash/index.html").close();
        // Finishing a page other than the splash must evaluate no script.
        assertNull(scriptAfterLoading(webView, Config.INITIAL_URL));
        String script = scriptAfterLoading(webView, SPLASH);
        assertTrue(script, script.contains("location.href = SolroriaMobileApp.initialURL(); }, 1500)"));
    }

    @Test
    public void skipSplashTimeoutKeepsSplash() {
        WebView webView = start(new Intent().putExtra(MainActivity.EXTRA_SKIP_SPLASH_TIMEOUT, true));
        assertNull(scriptAfterLoading(webView, SPLASH));
    }

    @Test
    public void linksOnInitialHostStayAndOthersOpenOutside() {
        WebView webView = start(new Intent());
        assertFalse(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "https://restaurant.example/menu"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The www host counts as outside, so only the exact initial host stays in the WebView.
        for (String url : new String[] {"https://other.example/restauracje",
                "https://www.restaurant.example/", "mailto:table@restaurant.example"}) {
            assertTrue(url, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(url), opened.getData());
        }
        // From here Robolectric throws when no activity resolves an intent; the unhandled scheme
        // must still be reported as handled without that exception escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "nohandler:x"));
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        ShadowWebView webView = shadowOf(start(new Intent()));
        webView.pushEntryToHistory(SPLASH);
        webView.pushEntryToHistory(Config.INITIAL_URL);
        // With two history entries the first press goes back once and the second, having nothing
        // behind it, finishes the activity; the goBack count staying at 1 shows the second press
        // did not call goBack.
        for (int press = 1; press <= 2; press++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(1, webView.getGoBackInvocations());
            assertEquals(press == 2, activity.isFinishing());
        }
    }
}
