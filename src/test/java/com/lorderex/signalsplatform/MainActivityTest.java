package com.lorderex.signalsplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorderex.signalsplatform.Activity.MainActivity;
import com.lorderex.signalsplatform.Code.CacheManagers.SignalsCacheManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public Feed feed = new Feed();

    @Test
    public void firstStartWritesDefaultsLoadsTheFeedAndShowsThreeTabs() throws Exception {
        feed.signals(Feed.entry("EUR/USD", "M1", "x-buy", "buy", "2026-12-17 08:00:00")).market("EURUSD", "60", "40");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("checked_pairs"));
        Feed.waitFor(() -> SignalsCacheManager.getInstance().cacheIsReady());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView pairs = activity.findViewById(R.id.pairsRecyclerView);
        Feed.waitFor(() -> pairs.getAdapter().getItemCount() == 1);
    }
}
