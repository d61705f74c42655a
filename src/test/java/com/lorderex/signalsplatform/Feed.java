package com.lorderex.signalsplatform;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lorderex.signalsplatform.Activity.MainActivity;

import com.lorderex.signalsplatform.Code.CacheManagers.MarketCacheManager;
import com.lorderex.signalsplatform.Code.CacheManagers.SignalsCacheManager;
import com.lorderex.signalsplatform.Code.InAppProperties;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import feed.FeedServer;

/**
 * Starts the feed stand-in with a test's own data, and gives each test a fresh app state (the
 * app's singletons outlive a Robolectric test).
 */
public class Feed extends ExternalResource {

    public static final String[] TIMEFRAMES = {"M1", "M5", "M15", "M30", "H1", "H4", "D1"};
    public static final String[] INDICATORS = {"ma10", "ma20", "ma50", "ma100", "macd", "bbands", "ichimoku", "stochastic", "williams", "zigzag"};

    private Path dir;
    private FeedServer server;

    @Override
    protected void before() throws Throwable {
        resetApp();
        dir = Files.createTempDirectory("feed");
        server = new FeedServer(dir.resolve("signals.xml"), dir.resolve("market.xml"));
    }

    public static void resetApp() throws Exception {
        for (Class<?> singleton : new Class<?>[]{InAppProperties.class, SignalsCacheManager.class, MarketCacheManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** One signals entry: the same indicator value on all ten indicators. */
    public static String entry(String pair, String timeframe, String recommendation, String indicator, String date) {
        StringBuilder entry = new StringBuilder("<entry>");
        for (String name : INDICATORS) {
            entry.append('<').append(name).append('>').append(indicator).append("</").append(name).append('>');
        }
        return entry.append("<recommendation>").append(recommendation).append("</recommendation><date>").append(date)
                .append("</date><pair_>").append(pair).append("</pair_><group_name>").append(timeframe)
                .append("</group_name></entry>").toString();
    }

    public static String signalsXml(String... entries) {
        return "<response><items>" + String.join("", entries) + "</items></response>";
    }

    public Feed signals(String... entries) throws Exception {
        server.signals = Files.writeString(dir.resolve("signals.xml"), signalsXml(entries));
        return this;
    }

    /** Market items such as "EURUSD", "62", "38": pair, buy, sell. */
    public Feed market(String... items) throws Exception {
        StringBuilder xml = new StringBuilder("<response><items>");
        for (int i = 0; i < items.length; i += 3) {
            xml.append('<').append(items[i]).append("><sell>").append(items[i + 2]).append("</sell><buy>")
                    .append(items[i + 1]).append("</buy></").append(items[i]).append('>');
        }
        server.market = Files.writeString(dir.resolve("market.xml"), xml.append("</items></response>").toString());
        return this;
    }

    /** From now on both feeds answer with an error. */
    public void fail() {
        server.signals = dir.resolve("missing.xml");
        server.market = dir.resolve("missing.xml");
    }

    /** Chooses a drawer item as the user does, and returns the screen that it started, if any. */
    public static Intent choose(MainActivity activity, int item) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        activity.onNavigationItemSelected(menu.findItem(item));
        // The close animation draws frames that Robolectric doesn't: the drawer closes at once.
        drawer.closeDrawer(GravityCompat.START, false);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, while the app's threads load. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
