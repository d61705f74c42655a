/*
 * Covers the screens outside the main tabs. FragmentManagerActivity picks its page from the "mode"
 * intent extra: "settings" hosts SettingsFragment, whose pickers copy chosen values into
 * InAppProperties, and "info" shows the info text. HelpActivity shows the help text, and
 * WebActivity loads the "url" extra, closing when the extra is missing or the main page fails to
 * load. This class has no Feed rule, so each test starts from Feed.resetApp.
 */
package com.lorderex.signalsplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorderex.signalsplatform.Activity.FragmentManagerActivity;
import com.lorderex.signalsplatform.Activity.HelpActivity;
import com.lorderex.signalsplatform.Activity.WebActivity;
import com.lorderex.signalsplatform.Code.Fragments.SettingsFragment;
import com.lorderex.signalsplatform.Code.InAppProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The settings, info, help and web page screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void freshApp() throws Exception {
        // Without the Feed rule, the reset runs here so no state is carried over from an earlier
        // test.
        Feed.resetApp();
    }

    private static Intent mode(String mode) {
        // The "mode" extra is all that decides which page FragmentManagerActivity shows.
        return new Intent(RuntimeEnvironment.getApplication(), FragmentManagerActivity.class).putExtra("mode", mode);
    }

    @Test
    public void settingsPickersSaveAndCopyIntoInAppProperties() throws Exception {
        FragmentManagerActivity activity = Robolectric.buildActivity(FragmentManagerActivity.class, mode("settings")).setup().get();
        // SettingsFragment is looked up through the platform fragment manager, not the support
        // one, in page_container.
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.page_container);

        // Three default-tab entries, one per tab; update_15_min is the fourth update-time entry.
        assertEquals(3, settings.default_tab_picker.getEntries().length);
        assertEquals(activity.getString(R.string.update_15_min), settings.update_time_picker.getEntries()[3]);

        // The copy into InAppProperties can land after setValue returns, so the test polls for the
        // first value; by then the tab value is copied too.
        settings.update_time_picker.setValue("1");
        settings.default_tab_picker.setValue("2");
        Feed.waitFor(() -> "1".equals(InAppProperties.getInstance().update_time_preference));
        assertEquals("2", InAppProperties.getInstance().default_tab_preference);
    }

    @Test
    public void infoAndHelpShowTheirTextsAndUpCloses() {
        Activity info = Robolectric.buildActivity(FragmentManagerActivity.class, mode("info")).setup().get();
        assertEquals(info.getString(R.string.info_text), ((TextView) info.findViewById(R.id.page_text)).getText().toString());
        // The Up arrow finishes the info screen.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());

        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.page_text)).getText().toString());
        assertEquals(help.getString(R.string.d_menu_help), help.getTitle().toString());
    }

    @Test
    public void webPageLoadsTheUrlExtraAndClosesWithoutOneOrWhenThePageItselfFails() {
        // The page to load is passed only through the "url" extra.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "https://broker.example/page");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.target_webview);
        assertEquals("https://broker.example/page", shadowOf(view).getLastLoadedUrl());
        assertFalse(web.isFinishing());

        // A fixed error object; only the request's main-frame flag decides the outcome below.
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        };
        // A failed image request, which is not the main frame, leaves the page open; a main-frame
        // failure finishes it with the connection_error toast.
        shadowOf(view).getWebViewClient().onReceivedError(view, request("https://broker.example/logo.png", false), offline);
        assertFalse(web.isFinishing());
        shadowOf(view).getWebViewClient().onReceivedError(view, request("https://broker.example/page", true), offline);
        assertTrue(web.isFinishing());
        assertEquals(web.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());

        // Without a url extra the screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
    }

    /**
     * Minimal request: only the URL and the main-frame flag vary, and the rest are fixed values.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
