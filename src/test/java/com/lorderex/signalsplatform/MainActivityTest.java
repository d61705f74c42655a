/*
 * Tests MainActivity under Robolectric against feed data served by the Feed rule. The areas
 * covered are first-start defaults, the default tab, the pairs list with its paging and
 * network-error view, the timeframe spinner, row taps that switch to the signals tab, the rating
 * row, the drawer items and the exit dialog. start builds the activity and keeps its pairs
 * RecyclerView. startAndLoad also polls until the rows are in, so row() has children to read.
 * Tests share state through the SignalsCacheManager, MarketCacheManager and InAppProperties
 * singletons and through the default shared preferences.
 */
package com.lorderex.signalsplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorderex.signalsplatform.Activity.FilterActivity;
import com.lorderex.signalsplatform.Activity.FragmentManagerActivity;
import com.lorderex.signalsplatform.Activity.MainActivity;
import com.lorderex.signalsplatform.Code.CacheManagers.MarketCacheManager;
import com.lorderex.signalsplatform.Code.CacheManagers.SignalsCacheManager;
import com.lorderex.signalsplatform.Code.InAppProperties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String DATE = "2026-12-17 08:00:00";

    @Rule
    public Feed feed = new Feed();

    private MainActivity activity;
    /**
     * The pairs list of the first tab; the row helpers read its laid-out children.
     */
    private RecyclerView pairs;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pairs = activity.findViewById(R.id.pairsRecyclerView);
    }

    private void startAndLoad(int rows) throws Exception {
        start();
        // The adapter can reach the expected count before any row is laid out, so both conditions
        // are needed before getChildAt returns a view.
        Feed.waitFor(() -> pairs.getAdapter().getItemCount() == rows && pairs.getChildCount() > 0);
    }

    /**
     * child is an index among laid-out rows, not an adapter position.
     */
    private String row(int child, int id) {
        return ((TextView) pairs.getChildAt(child).findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs() {
        // Same default preferences file the activity uses, reached through the application so it
        // can be written before the activity exists.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.viewpager);
    }

    @Test
    public void firstStartWritesDefaultsLoadsTheFeedAndShowsThreeTabs() throws Exception {
        feed.signals(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE)).market("EURUSD", "60", "40");

        startAndLoad(1);

        // With nothing saved yet, the first start writes ALL_PAIRS_STRING as the checked pairs and
        // M1 as the timeframe.
        assertEquals(ConfigData.ALL_PAIRS_STRING, prefs().getString("checked_pairs", null));
        assertEquals("M1", prefs().getString("default_timeframe", null));
        assertTrue(SignalsCacheManager.getInstance().cacheIsReady());
        // Three tabs: the pairs list at 0, the signals table at 1 and the market review at 2.
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals(0, pager().getCurrentItem());
        assertEquals("Signals Platform", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void startOpensTheDefaultTabFromTheSettings() throws Exception {
        feed.signals(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE)).market("EURUSD", "60", "40");
        // commit writes at once, so the activity built next reads "2" and opens on the market
        // review tab.
        prefs().edit().putString("default_tab_preference", "2").commit();

        start();

        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void pairsTabShowsEachPairsActionAndLoadsMoreRowsNearTheEnd() throws Exception {
        // Thirty-two entries in all; checked_pairs lists every one, so no row is filtered out.
        List<String> entries = new ArrayList<>();
        StringBuilder checked = new StringBuilder("EUR/USD,GBP/USD");
        entries.add(Feed.entry("EUR/USD", "M1", "x-active-sell", "sell", DATE));
        entries.add(Feed.entry("GBP/USD", "M1", "x-buy", "buy", DATE));
        for (int i = 0; i < 30; i++) {
            entries.add(Feed.entry("P" + i, "M1", "x-neutral", "neutral", DATE));
            checked.append(",P").append(i);
        }
        feed.signals(entries.toArray(new String[0]));
        prefs().edit().putString("checked_pairs", checked.toString()).commit();

        // The first load shows 24 of the 32 pairs; the remaining 8 only arrive when the list nears
        // its end.
        startAndLoad(24);

        // Slash pairs come last from the feed, and the cache reverses it.
        assertEquals("GBP/USD", row(0, R.id.tf_pair));
        // The row shows only the hour and minute of the entry's timestamp.
        assertEquals("08:00", row(0, R.id.tf_time));
        // Actions map to row labels: buy shows BUY, the x-active-sell entry shows SELL and neutral
        // shows WAIT.
        assertEquals("BUY", row(0, R.id.tf_action));
        assertEquals("SELL", row(1, R.id.tf_action));
        // The neutral pairs follow in reverse, so the last one fed, P29, comes right after the two
        // slash pairs.
        assertEquals("P29", row(2, R.id.tf_pair));
        assertEquals("WAIT", row(2, R.id.tf_action));

        // Jump to the 24th row, then fling past it so the list asks for the next page and the
        // adapter grows to 32.
        pairs.scrollToPosition(23);
        Feed.waitFor(() -> pairs.getChildCount() > 0);
        pairs.fling(0, 10000);
        Feed.waitFor(() -> pairs.getAdapter().getItemCount() == 32);
    }

    @Test
    public void aFailedReloadShowsTheNetworkErrorWhoseButtonLoadsAgain() throws Exception {
        feed.signals(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE));
        startAndLoad(1);
        View error = pairsFragmentView().findViewById(R.id.network_error_layout);

        // fail makes the next request fail, so the Reload menu item ends in the pairs tab's error
        // view.
        feed.fail();
        shadowOf(activity).clickMenuItem(R.id.Reload);
        Feed.waitFor(() -> error.getVisibility() == View.VISIBLE);

        // Serve a sell action before retrying, so a SELL row proves that the error button fetched
        // new data.
        feed.signals(Feed.entry("EUR/USD", "M1", "x-sell", "sell", DATE));
        error.findViewById(R.id.reload_network_button).performClick();
        Feed.waitFor(() -> error.getVisibility() == View.GONE && pairs.getChildCount() == 1 && "SELL".equals(row(0, R.id.tf_action)));
    }

    @Test
    public void aFeedDownAtStartShowsTheNetworkErrorAndHoldsUpNoLaterLoad() throws Exception {
        // The feed fails before the first start.
        feed.fail();
        start();
        View error = pairsFragmentView().findViewById(R.id.network_error_layout);
        // Waiting for LoadingSignals to clear checks that the failed start leaves no load marked
        // as running.
        Feed.waitFor(() -> error.getVisibility() == View.VISIBLE && !InAppProperties.getInstance().LoadingSignals);
    }

    private View pairsFragmentView() {
        // Fragments are taken in tab order, so index 0 is the pairs tab.
        return activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void choosingATimeframeSavesItAndReloadsThePairs() throws Exception {
        // One pair with an M1 buy and an M5 sell; the list starts on M1 and shows BUY.
        feed.signals(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE), Feed.entry("EUR/USD", "M5", "x-sell", "sell", DATE));
        startAndLoad(1);
        assertEquals("BUY", row(0, R.id.tf_action));

        Spinner spinner = (Spinner) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.spinner).getActionView();
        // Spinner position 1 is M5: choosing it saves default_timeframe and reloads the list with
        // the M5 entry.
        spinner.setSelection(1);

        Feed.waitFor(() -> "M5".equals(prefs().getString("default_timeframe", null)));
        Feed.waitFor(() -> pairs.getChildCount() == 1 && "SELL".equals(row(0, R.id.tf_action)));
    }

    @Test
    public void tappingAPairOpensItsSignalsAndBackReturnsToThePairs() throws Exception {
        feed.signals(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE), Feed.entry("GBP/USD", "M1", "x-sell", "sell", DATE));
        startAndLoad(2);

        // Row 0 is GBP/USD because of the reversed order; a tap stores it as default_pair in
        // InAppProperties and switches to tab 1.
        pairs.getChildAt(0).performClick();
        Feed.waitFor(() -> pager().getCurrentItem() == 1);
        assertEquals("GBP/USD", InAppProperties.getInstance().default_pair);

        // Back from the signals tab returns to the pairs tab instead of asking to exit.
        activity.onBackPressed();
        assertEquals(0, pager().getCurrentItem());
        assertNull(ShadowDialog.getLatestDialog());

        // A long press on a row does the same as a tap.
        pairs.getChildAt(1).performLongClick();
        Feed.waitFor(() -> pager().getCurrentItem() == 1);
        assertEquals("EUR/USD", InAppProperties.getInstance().default_pair);
    }

    @Test
    public void afterTheFeedNarrowsATappedPairOpensItsOwnSignalsAndSavesNoOtherPair() throws Exception {
        String[] pairs6 = {"EUR/USD", "GBP/USD", "AUD/USD", "USD/CHF", "FTSE", "BMW"};
        List<String> entries = new ArrayList<>();
        for (String pair : pairs6) {
            entries.add(Feed.entry(pair, "M1", pair.equals("FTSE") ? "x-sell" : "x-buy", "buy", DATE));
        }
        feed.signals(entries.toArray(new String[0]));
        startAndLoad(6);

        // The reload narrows the feed to two pairs, so the list must shrink from six rows to two.
        feed.signals(Feed.entry("AUD/USD", "M1", "x-buy", "buy", DATE), Feed.entry("FTSE", "M1", "x-sell", "sell", DATE));
        shadowOf(activity).clickMenuItem(R.id.Reload);
        Feed.waitFor(() -> pairs.getAdapter().getItemCount() == 2 && pairs.getChildCount() == 2);
        // The order of the two rows isn't asserted, so the FTSE row is found by its text.
        pairs.getChildAt("FTSE".equals(row(0, R.id.tf_pair)) ? 0 : 1).performClick();

        // Index 1 is the signals tab fragment.
        View signals = activity.getSupportFragmentManager().getFragments().get(1).getView();
        Feed.waitFor(() -> "Sell".equals(((TextView) signals.findViewById(R.id.rec_m1)).getText().toString()));
        assertEquals("FTSE", ((Spinner) signals.findViewById(R.id.pair_spinner)).getSelectedItem());
        // The tap only sets the pair in memory: the stored default_pair keeps EUR/USD.
        assertEquals("EUR/USD", prefs().getString("default_pair", null));
    }

    @Test
    public void ratingBlockFromTheSecondStartLeadsToTheStoreAndGoesAwayForGood() throws Exception {
        feed.signals(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE), Feed.entry("GBP/USD", "M1", "x-sell", "sell", DATE),
                Feed.entry("USD/JPY", "M1", "x-sell", "sell", DATE));
        // With launchCounter at 0 before this start, the list gets a rating row: 4 adapter items
        // for 3 pairs.
        prefs().edit().putInt("launchCounter", 0).commit();
        startAndLoad(4);

        // The rating row sits at child 2, after the first two pair rows.
        View block = pairs.getChildAt(2);
        // The first yes turns the row into the rating question; the second yes starts the store
        // intent.
        block.findViewById(R.id.recommended_button_yes).performClick();
        assertEquals(activity.getString(R.string.do_you_want_rate_this_app), ((TextView) block.findViewById(R.id.recommended_title)).getText().toString());
        block.findViewById(R.id.recommended_button_yes).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.lorderex.signalsplatform", store.getDataString());
        // A second tap while the row is still going leaves the list as the first one left it.
        block.findViewById(R.id.recommended_button_yes).performClick();
        // Three items remain: the rating row is gone and the three pair rows stay.
        assertEquals(3, pairs.getAdapter().getItemCount());
        // Status 1 is stored and the in-memory flag is off, so the row does not come back.
        Feed.waitFor(() -> prefs().getInt("recommended_block_status", 0) == 1);
        assertFalse(InAppProperties.getInstance().displayRecommendedBlockInList);
    }

    private Intent choose(int item) throws Exception {
        // Returns the intent started by picking the drawer item, or null when the item starts no
        // activity.
        return Feed.choose(activity, item);
    }

    @Test
    public void drawerSwitchesTabsFlipsNightModeAndOpensTheOtherScreens() throws Exception {
        feed.signals(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE)).market("EURUSD", "60", "40");
        startAndLoad(1);

        // Market review starts no activity; it only switches the pager to tab 2.
        assertNull(choose(R.id.nav_market_review));
        assertEquals(2, pager().getCurrentItem());

        boolean night = InAppProperties.getInstance().nightMode;
        choose(R.id.nav_day_night);
        // The night item flips the stored night_mode against the in-memory value read before the
        // tap.
        assertEquals(!night, prefs().getBoolean("night_mode", night));

        // Register, settings, info, filter and strategies each start an intent. Settings and info
        // share FragmentManagerActivity and are told apart by the "mode" extra.
        assertEquals("https://broker.example/register/", choose(R.id.nav_register).getDataString());
        Intent settings = choose(R.id.nav_settings);
        assertEquals(FragmentManagerActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("settings", settings.getStringExtra("mode"));
        assertEquals("info", choose(R.id.nav_info).getStringExtra("mode"));
        assertEquals(FilterActivity.class.getName(), choose(R.id.nav_filter).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, choose(R.id.nav_strategies_link).getAction());
    }

    @Test
    public void backClosesTheDrawerThenAsksToExitAndYesClearsTheCachesAndLeaves() throws Exception {
        feed.signals(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE)).market("EURUSD", "60", "40");
        startAndLoad(1);
        // Wait for one market row in the cache, so the check after exit shows that exit emptied
        // it.
        Feed.waitFor(() -> MarketCacheManager.getInstance().getCount() == 1);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        // Back with the drawer open closes it (an animation Robolectric doesn't draw) and asks nothing.
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        // Close the drawer without animation, so the next back reaches the exit dialog.
        drawer.closeDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No dismisses the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Feed.waitFor(() -> !dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Feed.waitFor(() -> activity.isFinishing());
        assertFalse(SignalsCacheManager.getInstance().cacheIsReady());
        assertEquals(0, MarketCacheManager.getInstance().getCount());
    }
}
