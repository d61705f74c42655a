/*
 * Drives the pair filter screen under Robolectric. Each test first runs openFilter, which fills
 * the signals cache by building MainActivity and then opens FilterActivity with the intent the
 * drawer's filter item starts. The tests then tap rows, the check-all button, the search box and
 * the submit button, and check the checkboxes and the comma-separated "checked_pairs" preference
 * that each change rewrites. openFilter must run before box or checkedPairs, because it sets the
 * filter and list fields they read.
 */
package com.lorderex.signalsplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.signalsplatform.Activity.FilterActivity;
import com.lorderex.signalsplatform.Activity.MainActivity;
import com.lorderex.signalsplatform.Code.CacheManagers.SignalsCacheManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /**
     * One timestamp shared by every feed entry; no assertion in this class reads it.
     */
    private static final String DATE = "2026-12-17 08:00:00";

    /**
     * JUnit builds a fresh test instance for each test, so each test gets its own rule with its
     * own served entries.
     */
    @Rule
    public Feed feed = new Feed();

    private FilterActivity filter;
    private RecyclerView list;

    /** Opens the filter screen from the drawer once the feed is cached. */
    private void openFilter() throws Exception {
        // Three pairs, so the filter list is expected to show exactly three rows.
        feed.signals(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE), Feed.entry("GBP/USD", "M1", "x-buy", "buy", DATE),
                Feed.entry("USD/JPY", "M1", "x-sell", "sell", DATE));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wait until the cache holds the feed, so the three pairs are there when the filter screen
        // builds its list.
        Feed.waitFor(() -> SignalsCacheManager.getInstance().cacheIsReady());
        filter = Robolectric.buildActivity(FilterActivity.class, Feed.choose(main, R.id.nav_filter)).setup().get();
        list = filter.findViewById(R.id.list_settings);
        // Rows appear after setup returns, so poll until all three are laid out before any
        // getChildAt call.
        Feed.waitFor(() -> list.getChildCount() == 3);
    }

    /**
     * row indexes laid-out children, which holds here because all three rows fit on screen.
     */
    private CheckBox box(int row) {
        return list.getChildAt(row).findViewById(R.id.checkbox);
    }

    private String checkedPairs() {
        // Null means the screen never wrote the preference.
        return PreferenceManager.getDefaultSharedPreferences(filter).getString("checked_pairs", null);
    }

    @Test
    public void tapsToggleAndSaveThePairsButTheLastOneStaysChecked() throws Exception {
        openFilter();
        // The list shows USD/JPY first although the feed sends it last.
        assertEquals("USD/JPY", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertTrue(box(0).isChecked() && box(1).isChecked() && box(2).isChecked());

        // Unchecking row 0 drops USD/JPY from the saved list; checking it again puts it back in
        // front.
        list.getChildAt(0).performClick();
        assertFalse(box(0).isChecked());
        assertEquals("EUR/USD,GBP/USD", checkedPairs());
        list.getChildAt(0).performClick();
        assertEquals("USD/JPY,EUR/USD,GBP/USD", checkedPairs());

        // Unchecking USD/JPY and then GBP/USD leaves only EUR/USD, so the third tap is refused:
        // the box stays checked, the saved list is unchanged and the at_least_one toast shows.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        assertTrue(box(2).isChecked());
        assertEquals("EUR/USD", checkedPairs());
        assertEquals(filter.getString(R.string.at_least_one), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkAllTogglesBetweenAllPairsAndOne() throws Exception {
        openFilter();

        // With every pair checked, the first tap narrows the choice to EUR/USD and swaps the
        // button icon to icon_mark_all; the second tap checks every pair again, saved in list
        // order.
        filter.findViewById(R.id.fabCheckAll).performClick();
        assertEquals("EUR/USD", checkedPairs());
        assertEquals(R.drawable.icon_mark_all, shadowOf(((com.google.android.material.floatingactionbutton.FloatingActionButton)
                filter.findViewById(R.id.fabCheckAll)).getDrawable()).getCreatedFromResId());

        filter.findViewById(R.id.fabCheckAll).performClick();
        assertEquals("USD/JPY,GBP/USD,EUR/USD", checkedPairs());
        assertTrue(box(0).isChecked() && box(1).isChecked());
    }

    @Test
    public void searchFiltersTheListAndBackClearsItBeforeClosing() throws Exception {
        openFilter();
        EditText search = filter.findViewById(R.id.et_search);

        // The search ignores case: "gbp" matches only GBP/USD, leaving one row.
        search.setText("gbp");
        Feed.waitFor(() -> list.getChildCount() == 1);

        // The first back clears the search and brings back all three rows without closing the
        // screen; only the submit button finishes it.
        filter.onBackPressed();
        assertEquals("", search.getText().toString());
        Feed.waitFor(() -> list.getChildCount() == 3);
        assertFalse(filter.isFinishing());

        filter.findViewById(R.id.fabSubmit).performClick();
        assertTrue(filter.isFinishing());
    }
}
