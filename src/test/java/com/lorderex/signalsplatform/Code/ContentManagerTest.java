/*
 * Feeds XML built by Feed.entry and Feed.signalsXml through ContentManager.parseSignalsListByXml,
 * and small market documents through parseMarketByXml. It checks how recommendations map to a
 * label, an action and a colour code, how pairs are renamed and ordered, which entries are
 * dropped, how UTC times are shown, and how market items are read.
 */
package com.lorderex.signalsplatform.Code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorderex.signalsplatform.Code.Objects.MarketObject;
import com.lorderex.signalsplatform.Code.Objects.SignalObject;
import com.lorderex.signalsplatform.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

    private static final String DATE = "2026-12-17 10:30:00";

    private ArrayList<SignalObject> parse(String... entries) {
        return new ContentManager().parseSignalsListByXml(Feed.signalsXml(entries), RuntimeEnvironment.getApplication());
    }

    @Test
    public void recommendationKeywordsCountAnywhereAndTheActiveOnesComeFirst() {
        // Each row is recommendation, label, action and colour code. The keyword may sit anywhere,
        // so x-buy and buy both mean buy, and an unknown word gives the error label with the wait
        // colour 2.
        String[][] cases = {
                {"x-active-buy", "Active BUY", "BUY", "1"}, {"x-buy", "Buy", "BUY", "1"},
                {"x-active-sell", "Active SELL", "SELL", "0"}, {"x-sell", "Sell", "SELL", "0"},
                {"x-neutral", "Wait", "WAIT", "2"}, {"buy", "Buy", "BUY", "1"}, {"x-hold", "error", "Error", "2"}};
        for (String[] c : cases) {
            SignalObject signal = parse(Feed.entry("EUR/USD", "M1", c[0], "buy", DATE)).get(0);
            // The recommendation is passed as the assertion message, so a failure names its row.
            assertEquals(c[0], c[1], signal.translatedRecommendation);
            assertEquals(c[0], c[2], signal.pairAction);
            assertEquals(c[0], Integer.parseInt(c[3]), signal.recColor);
        }
    }

    @Test
    public void rubleSidesAreRenamedAndSlashPairsComeLast() {
        // RUB sides become RUR and USD/RUR_TOM loses its suffix; SPX, having no slash, comes
        // before the slash pairs.
        ArrayList<SignalObject> signals = parse(Feed.entry("EUR/RUB", "M1", "x-buy", "buy", DATE),
                Feed.entry("SPX", "M1", "x-buy", "buy", DATE), Feed.entry("RUB/USD", "M1", "x-buy", "buy", DATE),
                Feed.entry("USD/RUR_TOM", "M1", "x-buy", "buy", DATE));
        assertEquals("SPX", signals.get(0).pair);
        assertEquals("EUR/RUR", signals.get(1).pair);
        assertEquals("RUR/USD", signals.get(2).pair);
        assertEquals("USD/RUR", signals.get(3).pair);
    }

    @Test
    public void entriesWithEmptyFieldsAreDroppedAndBrokenXmlGivesAnEmptyList() {
        // An entry whose indicators hold the text null, or whose timeframe is empty, is dropped,
        // leaving 1 of 3.
        assertEquals(1, parse(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE), Feed.entry("GBP/USD", "M1", "x-buy", "null", DATE),
                Feed.entry("USD/JPY", "", "x-buy", "buy", DATE)).size());
        // An entry missing most fields yields nothing, and unclosed XML gives an empty list rather
        // than an exception.
        assertTrue(parse("<entry><ma10>buy</ma10></entry>").isEmpty());
        assertTrue(new ContentManager().parseSignalsListByXml("<response><items>", RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void utcTimesAreShownInTheDevicesZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Feed times are UTC, so 10:30 moves three hours to 13:30 at GMT+3; finally restores
            // the default zone so other tests keep theirs.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
            assertEquals("13:30", parse(Feed.entry("EUR/USD", "M1", "x-buy", "buy", DATE)).get(0).time);
            // A date that doesn't parse still produces a signal, carrying the fixed time string
            // asserted here.
            assertEquals("61:61", parse(Feed.entry("EUR/USD", "M1", "x-buy", "buy", "soon")).get(0).time);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void marketItemsAreNamedByTheirElementAndANonNumberSpoilsTheList() {
        // Each child of items becomes a MarketObject named by its element, with sell and buy read
        // as numbers.
        ArrayList<MarketObject> market = new ContentManager().parseMarketByXml(
                "<r><items><EURUSD><sell>38</sell><buy>62</buy></EURUSD><SPX><sell>1</sell><buy>2</buy></SPX></items></r>");
        assertEquals(2, market.size());
        assertEquals("EURUSD", market.get(0).pair);
        assertEquals(62, market.get(0).buy);
        assertEquals(38, market.get(0).sell);
        // One non-numeric value empties the whole result, not only its item.
        assertTrue(new ContentManager().parseMarketByXml("<r><items><SPX><sell>x</sell><buy>2</buy></SPX></items></r>").isEmpty());
    }
}
