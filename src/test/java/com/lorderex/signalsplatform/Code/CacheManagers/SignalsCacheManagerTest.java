/*
 * Puts hand-made signals into SignalsCacheManager under the SignalsCache key, then checks which
 * pairs getInPairs returns, how a new feed trims checkedPairs, and that ConfigData.ALL_PAIRS keeps
 * its size. Runs as a plain JUnit test; resetApp drops the cache and property singletons first.
 */
package com.lorderex.signalsplatform.Code.CacheManagers;

import static org.junit.Assert.assertEquals;

import com.lorderex.signalsplatform.Code.InAppProperties;
import com.lorderex.signalsplatform.Code.Objects.PairObject;
import com.lorderex.signalsplatform.Code.Objects.SignalObject;
import com.lorderex.signalsplatform.ConfigData;
import com.lorderex.signalsplatform.Feed;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SignalsCacheManagerTest {

    @Before
    public void freshApp() throws Exception {
        Feed.resetApp();
    }

    private static SignalObject signal(String pair, String timeFrame) {
        SignalObject signal = new SignalObject();
        signal.pair = pair;
        signal.timeFrame = timeFrame;
        return signal;
    }

    private void put(SignalObject... signals) {
        // Wraps the varargs in an ArrayList, so a call with no arguments puts an empty feed.
        SignalsCacheManager.getInstance().put("SignalsCache", new ArrayList<>(Arrays.asList(signals)));
    }

    @Test
    public void pairsOfTheTimeframeAndCheckedPairsUpToTheCountAsked() {
        InAppProperties properties = InAppProperties.getInstance();
        properties.checkedPairs = new ArrayList<>(Arrays.asList("EUR/USD", "GBP/USD", "USD/JPY"));
        properties.default_timeframe = "M5";
        put(signal("EUR/USD", "M1"), signal("EUR/USD", "M5"), signal("GBP/USD", "M5"), signal("USD/JPY", "M5"), signal("SPX", "M5"));

        // Only M5 signals of checked pairs count, so EUR/USD M1 and SPX drop out; of the three
        // pairs left, the limit of 2 keeps USD/JPY then GBP/USD, the reverse of the order they
        // were put in.
        ArrayList<PairObject> pairs = SignalsCacheManager.getInstance().getInPairs("SignalsCache", 2);

        assertEquals(2, pairs.size());
        assertEquals("USD/JPY", pairs.get(0).pair);
        assertEquals("GBP/USD", pairs.get(1).pair);
        // currentPairsShown is the number returned, 2, and pairsCount the number that matched, 3.
        assertEquals(2, properties.currentPairsShown);
        assertEquals(3, properties.pairsCount);
    }

    @Test
    public void aNewFeedDropsCheckedPairsItLacksAndSignalsMatchTheDefaultPair() {
        InAppProperties properties = InAppProperties.getInstance();
        properties.checkedPairs = new ArrayList<>(Arrays.asList("EUR/USD", "BMW", "GBP/USD", "NQ"));
        properties.default_pair = "GBP/USD";
        put(signal("GBP/USD", "M1"), signal("EUR/USD", "M1"), signal("GBP/USD", "H1"));

        // put alone trims checkedPairs: BMW and NQ are absent from the feed, while EUR/USD and
        // GBP/USD stay in their order.
        assertEquals(Arrays.asList("EUR/USD", "GBP/USD"), properties.checkedPairs);
        // Two of the three signals belong to the default pair GBP/USD, on M1 and H1.
        assertEquals(2, SignalsCacheManager.getInstance().getSignalsByCurrency("SignalsCache").size());
        // getAllPairsNames lists each pair once, in feed order.
        assertEquals(Arrays.asList("GBP/USD", "EUR/USD"), SignalsCacheManager.getInstance().getAllPairsNames());
    }

    @Test
    public void anEmptyFeedKeepsConfiguredCheckedPairsAndLeavesTheConfiguredListWhole() {
        InAppProperties properties = InAppProperties.getInstance();
        properties.checkedPairs = new ArrayList<>(Arrays.asList("EUR/USD", "BMW", "P1"));
        int configured = ConfigData.ALL_PAIRS.size();

        put();
        // An empty feed trims against the configured list instead, so P1, which is not in
        // ConfigData.ALL_PAIRS, goes while EUR/USD and BMW stay.
        assertEquals(Arrays.asList("EUR/USD", "BMW"), properties.checkedPairs);
        put(signal("EUR/USD", "M1"));
        // A later feed leaves ALL_PAIRS at its configured size.
        assertEquals(configured, ConfigData.ALL_PAIRS.size());
    }
}
