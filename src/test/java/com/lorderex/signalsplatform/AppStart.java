/*
 * Runs the app under Robolectric against a FeedServer serving the sample XML files, launches
 * MainActivity with the launcher intent, and saves a PNG of pager pages 0, 1 and 2 once each has
 * loaded. screenshot lets the main looper run, then draws the decor view into a bitmap written
 * under target/screens.
 */
package com.lorderex.signalsplatform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorderex.signalsplatform.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import feed.FeedServer;

/**
 * The start command (README): the feed stand-in with the sample data, and the app launched as
 * Android launches it, with a PNG of each tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        FeedServer server = new FeedServer(Paths.get("stubs/data/signals.xml"), Paths.get("stubs/data/market.xml"));
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            RecyclerView pairs = activity.findViewById(R.id.pairsRecyclerView);
            // The pairs load off the main thread, so waitFor runs the looper until the list has
            // rows, giving up after 600 rounds of a 50 ms sleep, about 30 seconds.
            Feed.waitFor(() -> pairs.getAdapter().getItemCount() > 0);
            screenshot(activity, "pairs");
            pager.setCurrentItem(1);
            // The fragment manager's list order is taken as page order here, so index 1 is the
            // signals page, whose view exists once setCurrentItem has shown it.
            View signals = activity.getSupportFragmentManager().getFragments().get(1).getView();
            // The signals page counts as loaded once its loader container is visible.
            Feed.waitFor(() -> signals.findViewById(R.id.loaderContainerView).isShown());
            screenshot(activity, "signals");
            pager.setCurrentItem(2);
            // The market page counts as loaded once this container has children.
            ViewGroup market = activity.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.loaderContainerView);
            Feed.waitFor(() -> market.getChildCount() > 0);
            screenshot(activity, "market");
        } finally {
            // Stopping the server in finally means it stops even when a wait times out or an
            // assertion fails.
            server.stop();
        }
    }

    private static void screenshot(MainActivity activity, String name) throws Exception {
        // A condition that holds at once still idles the looper for one 50 ms step, so pending
        // layout and posted work run before drawing.
        Feed.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen, which xhdpi makes 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The result of mkdirs is ignored, since the directory may already exist from an earlier
        // run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
