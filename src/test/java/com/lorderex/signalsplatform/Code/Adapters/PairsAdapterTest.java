/*
 * Binds one PairObject at a time through a real PairsAdapter and reads which drawable resource
 * each ImageView was built from. It checks flags, metals, indexes and stock pictures in night and
 * day mode, the sell, buy and wait arrows, how addAll treats repeated lists, and the rating block.
 * Feed.resetApp clears the app's singletons before each test, so settings such as nightMode don't
 * carry over.
 */
package com.lorderex.signalsplatform.Code.Adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lorderex.signalsplatform.Code.InAppProperties;
import com.lorderex.signalsplatform.Code.Objects.PairObject;
import com.lorderex.signalsplatform.Feed;
import com.lorderex.signalsplatform.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PairsAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshApp() throws Exception {
        Feed.resetApp();
    }

    /**
     * Builds a fresh adapter on each call, holding a single pair, then creates a holder with view
     * type 0 and binds position 0.
     */
    private PairsAdapter.TGViewHolder bind(String pair, int color) {
        PairObject pairObject = new PairObject();
        pairObject.pair = pair;
        pairObject.color = color;
        ArrayList<PairObject> pairs = new ArrayList<>();
        pairs.add(pairObject);
        PairsAdapter adapter = new PairsAdapter(context);
        adapter.addAll(pairs);
        PairsAdapter.TGViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    private static int art(ImageView view) {
        // 0 stands for no drawable; otherwise Robolectric's shadow gives the resource id the
        // drawable was created from.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachSideOfAPairGetsItsFlagAndMetalsIndexesAndStocksOnePicture() {
        // nightMode is set before the binds that depend on it.
        InAppProperties.getInstance().nightMode = true;
        // For a slash pair the first side goes behind and the second in front, so BTC/USD puts the
        // night BTC flag behind and USD in front.
        PairsAdapter.TGViewHolder btc = bind("BTC/USD", 1);
        assertEquals(R.drawable.flag_btc_night, art(btc.mFlagBehind));
        assertEquals(R.drawable.flag_usd, art(btc.mFlagFront));
        assertEquals(R.drawable.flag_try_, art(bind("USD/TRY", 1).mFlagFront));

        PairsAdapter.TGViewHolder gold = bind("XAU/USD", 1);
        // XAU is in ConfigData.PAIRS_METALS, so a metal pair gets the single default big picture
        // and no flag behind.
        assertEquals(R.drawable.default_pair_pic, art(gold.mBigPic));
        assertEquals(0, art(gold.mFlagBehind));
        // A name without a slash gets one big picture: FTSE the GBP flag, BMW a night or day logo,
        // and an unknown name the default picture.
        assertEquals(R.drawable.flag_gbp, art(bind("FTSE", 1).mBigPic));
        assertEquals(R.drawable.flag_bmw_night, art(bind("BMW", 1).mBigPic));
        assertEquals(R.drawable.default_pair_pic, art(bind("Unknown Corp.", 1).mBigPic));

        InAppProperties.getInstance().nightMode = false;
        assertEquals(R.drawable.flag_bmw, art(bind("BMW", 1).mBigPic));
        // A side in the front slot follows the mode too: in day mode BTC in front is flag_btc_day.
        assertEquals(R.drawable.flag_btc_day, art(bind("USD/BTC", 1).mFlagFront));
    }

    @Test
    public void theAdapterKeepsItsOwnCopyOfThePairsAndBindsTheBlockByPosition() {
        ArrayList<PairObject> pairs = new ArrayList<>(Arrays.asList(new PairObject(), new PairObject(), new PairObject()));
        PairsAdapter adapter = new PairsAdapter(context);
        adapter.addAll(pairs);
        adapter.addAll(pairs);
        // The caller's list still has 3 items, and the adapter's count is 3 after two addAll
        // calls, so addAll replaces the adapter's own contents instead of appending.
        assertEquals(3, pairs.size());
        assertEquals(3, adapter.getItemCount());

        // With the rating block on, the next addAll makes position 2 the block, so its holder is
        // created with that position's view type.
        InAppProperties.getInstance().displayRecommendedBlockInList = true;
        adapter.addAll(pairs);
        PairsAdapter.TGViewHolder block = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(2));
        adapter.onBindViewHolder(block, 2);
        // Answering no switches the block's title to the feedback question.
        block.mRecommendedNoBlock.performClick();
        assertEquals(context.getString(R.string.do_you_want_feedback_this_app), block.mRecommendedTitle.getText().toString());
    }

    @Test
    public void sellBuyAndWaitGetTheirArrowsWordsAndColours() {
        PairsAdapter.TGViewHolder sell = bind("EUR/USD", 0);
        assertEquals(R.drawable.arrow_down, art(sell.mArrow));
        assertEquals("SELL", sell.mTextAction.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.colorRedArrow), sell.mTextAction.getCurrentTextColor());

        PairsAdapter.TGViewHolder buy = bind("EUR/USD", 1);
        assertEquals(R.drawable.arrow_up, art(buy.mArrow));
        assertEquals(ContextCompat.getColor(context, R.color.colorGreenArrow), buy.mTextAction.getCurrentTextColor());

        PairsAdapter.TGViewHolder wait = bind("EUR/USD", 2);
        assertEquals(R.drawable.wait_day, art(wait.mArrow));
        assertEquals("WAIT", wait.mTextAction.getText().toString());
    }
}
