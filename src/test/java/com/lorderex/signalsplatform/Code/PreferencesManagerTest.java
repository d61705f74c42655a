/*
 * Runs PreferencesManager.setDefaults against the default SharedPreferences as a launch would. It
 * checks that only missing keys take defaults in InAppProperties, that launches are counted from
 * 0, and that the rating block shows from the second launch until setRecommendedStatus records an
 * answer.
 */
package com.lorderex.signalsplatform.Code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorderex.signalsplatform.Feed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    private SharedPreferences prefs;

    @Before
    public void freshApp() throws Exception {
        Feed.resetApp();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void launch() {
        new PreferencesManager(RuntimeEnvironment.getApplication()).setDefaults();
    }

    @Test
    public void defaultsFillOnlyMissingKeysAndEveryLaunchIsCounted() {
        // A value already stored survives setDefaults, while update_time_preference and nightMode
        // take their defaults.
        prefs.edit().putString("default_pair", "GBP/USD").commit();

        launch();
        // The first launch stores 0 and the second 1.
        assertEquals(0, prefs.getInt("launchCounter", -1));
        assertEquals("GBP/USD", InAppProperties.getInstance().default_pair);
        assertEquals("2", InAppProperties.getInstance().update_time_preference);
        assertTrue(InAppProperties.getInstance().nightMode);

        launch();
        assertEquals(1, prefs.getInt("launchCounter", -1));
        assertEquals(1, InAppProperties.getInstance().launchCounter);
    }

    @Test
    public void ratingBlockShowsFromTheSecondLaunchUntilItIsAnswered() throws Exception {
        launch();
        assertFalse(InAppProperties.getInstance().displayRecommendedBlockInList);

        launch();
        assertTrue(InAppProperties.getInstance().displayRecommendedBlockInList);

        new PreferencesManager(RuntimeEnvironment.getApplication()).setRecommendedStatus(1);
        // The flag clears asynchronously, so the test waits for it before launching again.
        Feed.waitFor(() -> !InAppProperties.getInstance().displayRecommendedBlockInList);
        launch();
        // Once answered, later launches keep the block hidden.
        assertFalse(InAppProperties.getInstance().displayRecommendedBlockInList);
    }
}
