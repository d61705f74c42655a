/*
 * Checks the signals and market review tabs by building MainActivity, waiting for the signals
 * cache and switching the ViewPager to the tab. openTab returns the root view of the fragment at
 * the same index as the tab, so it relies on the fragment manager listing fragments in tab order.
 * The signals tab shows one pair's signal for each timeframe, with its colour, a pair spinner that
 * saves default_pair, and an empty state when the feed lacks the pair. The market tab shows buy
 * and sell shares and recovers from a failed feed through its error button.
 */
package com.lorderex.signalsplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lorderex.signalsplatform.Activity.MainActivity;
import com.lorderex.signalsplatform.Code.CacheManagers.SignalsCacheManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The signals and market review tabs, reached as the user reaches them: by their tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private static final String DATE = "2026-12-17 08:00:00";

    @Rule
    public Feed feed = new Feed();

    private MainActivity activity;

    private View openTab(int position) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switch tabs only once the feed is cached, so the tab's content comes from this test's
        // entries.
        Feed.waitFor(() -> SignalsCacheManager.getInstance().cacheIsReady());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        // The fragment at the tab's index, and its view, is what the tests read.
        return activity.getSupportFragmentManager().getFragments().get(position).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void signalsTabShowsTheChosenPairsTableAndSavesAnotherChoice() throws Exception {
        // Tab 1 shows EUR/USD first: an active buy on M1, a sell on M5 and no other timeframe;
        // GBP/USD is neutral.
        feed.signals(Feed.entry("EUR/USD", "M1", "x-active-buy", "buy", DATE), Feed.entry("EUR/USD", "M5", "x-sell", "sell", DATE),
                Feed.entry("GBP/USD", "M1", "x-neutral", "neutral", DATE));
        View tab = openTab(1);

        // An active buy reads "Active BUY" in green; a plain sell reads "Sell" in red.
        Feed.waitFor(() -> "Active BUY".equals(text(tab, R.id.rec_m1)));
        assertEquals(ContextCompat.getColor(activity, R.color.colorGreenArrow), ((TextView) tab.findViewById(R.id.rec_m1)).getCurrentTextColor());
        assertEquals("Sell", text(tab, R.id.rec_m5));
        assertEquals(ContextCompat.getColor(activity, R.color.colorRedArrow), ((TextView) tab.findViewById(R.id.rec_m5)).getCurrentTextColor());
        // No M15 entry: the row repeats the one before it.
        assertEquals("Sell", text(tab, R.id.rec_m15));
        assertNotNull(((ImageView) tab.findViewById(R.id.zigzagd1)).getDrawable());
        assertTrue(tab.findViewById(R.id.loaderContainerView).isShown());

        // Wait for layout, since a zero-width view can't scroll. Scrolling hsv to 40 moves
        // contentHSV to the same 40.
        Feed.waitFor(() -> tab.findViewById(R.id.hsv).getWidth() > 0);
        tab.findViewById(R.id.hsv).scrollTo(40, 0);
        assertEquals(40, ((HorizontalScrollView) tab.findViewById(R.id.contentHSV)).getScrollX());

        Spinner pairs = tab.findViewById(R.id.pair_spinner);
        // The spinner lists the two fed pairs; picking GBP/USD shows its neutral entry as "Wait"
        // and saves it as default_pair.
        assertEquals(2, pairs.getCount());
        pairs.setSelection(1);
        Feed.waitFor(() -> "Wait".equals(text(tab, R.id.rec_m1)));
        assertEquals("GBP/USD", PreferenceManager.getDefaultSharedPreferences(activity).getString("default_pair", null));
    }

    @Test
    public void signalsTabShowsNoMaterialsWhenTheFeedLacksTheChosenPair() throws Exception {
        // The feed holds only GBP/USD, so the chosen pair has no entries.
        feed.signals(Feed.entry("GBP/USD", "M1", "x-buy", "buy", DATE));
        View tab = openTab(1);

        // The empty box shows, and both the loading bar and the swipe refresh stop.
        Feed.waitFor(() -> tab.findViewById(R.id.empty_box).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.loadingBar).getVisibility());
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void marketTabShowsBuyAndSellSharesAndReloadsAfterAFailedFeed() throws Exception {
        // Each pair comes with its buy count and then its sell count.
        feed.signals(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE)).market("EURUSD", "2", "1", "GBPUSD", "45", "55", "USDJPY", "0", "9");
        View tab = openTab(2);
        ViewGroup rows = tab.findViewById(R.id.loaderContainerView);

        // A pair whose buy share is 0% gets no row.
        Feed.waitFor(() -> rows.getChildCount() == 2);
        // EURUSD at 2 to 1: 2/3 is shown as 66% buy, and sell is the rest, 34%. The buy bar's
        // weight matches, at 66.
        View first = rows.getChildAt(0);
        assertEquals("EURUSD", text(first, R.id.pair));
        assertEquals("66%", text(first, R.id.buyPercentsText));
        assertEquals("34%", text(first, R.id.sellPercentsText));
        assertEquals(66f, ((LinearLayout.LayoutParams) first.findViewById(R.id.buyPercents).getLayoutParams()).weight, 0f);
        assertTrue(((SwipeRefreshLayout) tab.findViewById(R.id.swipe_container)).isEnabled());

        // A failed reload shows this tab's error view.
        feed.fail();
        shadowOf(activity).clickMenuItem(R.id.Reload);
        View error = tab.findViewById(R.id.network_error_layout);
        Feed.waitFor(() -> error.getVisibility() == View.VISIBLE);

        // The retry serves EURUSD at 1 to 3, so the single row reads 1/4, 25% buy.
        feed.market("EURUSD", "1", "3");
        error.findViewById(R.id.reload_network_button).performClick();
        Feed.waitFor(() -> error.getVisibility() == View.GONE && rows.getChildCount() == 1);
        assertEquals("25%", text(rows.getChildAt(0), R.id.buyPercentsText));
    }
}
