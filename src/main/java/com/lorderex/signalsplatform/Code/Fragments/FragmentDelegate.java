/*
 * Loads three kinds of data (pairs, per-timeframe signals and market buy/sell counts) and moves
 * the screen between loading, content, no-materials and network-error states. Each request method
 * first sets its own busy flag and may show progress. It then starts a worker thread that reads
 * SignalsCacheManager or MarketCacheManager, or fetches fresh data through HttpManager, parses it
 * with ContentManager and caches it. Results reach views only by posting to the host Activity's UI
 * thread, and only while mContext is non-null; onAttach sets mContext and onDestroy clears it. On
 * the UI thread a success runs onFinishEvent, then showFragment with the section's position, then
 * that section's content setter, while a failure goes through onFinishEvent to an error layout
 * whose reload button repeats the request with a forced update. This class only reads its view
 * fields, so they must be bound before any request runs.
 */
package com.lorderex.signalsplatform.Code.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crash.FirebaseCrash;
import com.lorderex.signalsplatform.Code.Adapters.PairsAdapter;
import com.lorderex.signalsplatform.Code.App;
import com.lorderex.signalsplatform.Code.CacheManagers.MarketCacheManager;
import com.lorderex.signalsplatform.Code.CacheManagers.SignalsCacheManager;
import com.lorderex.signalsplatform.Code.ContentManager;
import com.lorderex.signalsplatform.Code.HttpManager;
import com.lorderex.signalsplatform.Code.InAppProperties;
import com.lorderex.signalsplatform.Code.Objects.GetUrlDataObject;
import com.lorderex.signalsplatform.Code.Objects.MarketObject;
import com.lorderex.signalsplatform.Code.Objects.PairObject;
import com.lorderex.signalsplatform.Code.Objects.SignalObject;
import com.lorderex.signalsplatform.Code.PreferencesManager;
import com.lorderex.signalsplatform.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the views, colours and busy flags shared by the pairs, signals and market screens.
 * Whichever of tgFragmentLayout or marketMainView is set decides which container showFragment
 * reveals, so one instance drives one kind of screen.
 */
public class FragmentDelegate extends Fragment {

    /**
     * Root view searched with findViewById for the network-error reload button and for every cell
     * of the signals table, so it must be non-null before showNetworkError or
     * setSignalsTgViewContent runs.
     */
    public View tgView;
    public LinearLayout tgFragmentLayout;
    public ScrollView tgScrollView;

    /**
     * tgRecyclerView is what showFragment animates for the pairs screen, and tgPairsAdapter
     * receives each loaded pairs page through addAll.
     */
    public RecyclerView tgRecyclerView;
    public PairsAdapter tgPairsAdapter;
    public LinearLayoutManager tgLinearLayoutManager;

    /**
     * showNetworkError and showMarketNetworkError reveal the error layout, showNoMaterials reveals
     * the empty-state layout, and showLoading and requestMarket tint and reveal the progress
     * layout. onFinishEvent stops the swipe refresh indicator after every finished request, and
     * showFragment animates the swipe layout for the signals screen.
     */
    public LinearLayout tgNetworkErrorLayout;
    public RelativeLayout tgNoMaterials;
    public RelativeLayout tgProgressBarLayout;
    public SwipeRefreshLayout tgSwipeRefreshLayout;

    /**
     * Per-instance busy flags. Each request method returns at once while its own flag is set, so a
     * repeated tap or spinner change cannot start a parallel load of the same section. Each worker
     * thread lowers its flag as its last step, and the flags are written from the worker thread
     * but read on the caller's thread.
     */
    public boolean LoadingPairs = false;
    public boolean LoadingSignals = false;
    public boolean LoadingMarket = false;

    /**
     * Filled by setupDayNightColors from the night-mode flag. textColor also colours neutral
     * recommendation labels (recColor other than 0 or 1), and bgColor paints the signals panel and
     * the market header.
     */
    public int textColor;
    public int bgColor;

    // Market
    LinearLayout marketHeader;
    /**
     * marketMainView hosts the market screen, and generatedContainer receives one inflated row per
     * shown market entry.
     */
    ViewGroup marketMainView, generatedContainer, loaderContainerView;
    /**
     * Tracks exactly the rows added to generatedContainer, so removeGeneratedViews can take out
     * those rows and no others before the next redraw.
     */
    List<View> generatedViews;
    /**
     * Inflates market rows and must be set before setMarketTgViewContent runs.
     */
    LayoutInflater inflater;

    /**
     * Host Activity context. Null before onAttach and after onDestroy, and every
     * background callback checks it before touching views.
     */
    private Context mContext;
    /**
     * Counts pair-load retries for the life of this instance; nothing in this class lowers it
     * again.
     */
    private int retryLoading = 0;

    /**
     * Cache key shared by the pairs and signals paths. A network fetch by either fills the entry
     * that the other reads when it is not forced to update.
     */
    private String cacheName = "SignalsCache";

    /**
     * The context is captured on attach, before onCreateView starts the first load, so a load that
     * finishes at once still posts its results.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the context makes in-flight worker threads skip their UI posts, because each
        // one reads mContext just before calling runOnUiThread.
        mContext = null;
    }

    /**
     * Each view is null-checked because a given screen binds only some of these layouts; the
     * market screen uses marketMainView, while the list screens use tgFragmentLayout.
     */
    private void hideLayouts() {
        if (tgProgressBarLayout != null)
            tgProgressBarLayout.setVisibility(View.GONE);
        if (tgFragmentLayout != null)
            tgFragmentLayout.setVisibility(View.GONE);
        if (tgNetworkErrorLayout != null)
            tgNetworkErrorLayout.setVisibility(View.GONE);
        if (tgNoMaterials != null)
            tgNoMaterials.setVisibility(View.GONE);
        if (marketMainView != null)
            marketMainView.setVisibility(View.GONE);
    }

    /**
     * Hides every other state first, then tints the progress background for the current mode. The
     * tint needs getContext(); if that fails the error is printed and reported to FirebaseCrash,
     * and the progress layout is still made visible with its previous background.
     */
    public void showLoading() {
        hideLayouts();
        try {
            if (InAppProperties.getInstance().nightMode) {
                tgProgressBarLayout.setBackgroundColor(getContext().getResources().getColor(R.color.utility_layout_bg_dark));
            } else {
                tgProgressBarLayout.setBackgroundColor(getContext().getResources().getColor(R.color.utility_layout_bg_white));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
        tgProgressBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves only the empty-state layout visible. It is reached when a pairs or signals load
     * returns an empty list.
     */
    public void showNoMaterials() {
        hideLayouts();
        if (tgNoMaterials != null)
            tgNoMaterials.setVisibility(View.VISIBLE);
    }

    /**
     * Labels of the signals table that setSignalsDayNightColors recolours. That method
     * dereferences every one of them, so all must be bound before requestSignals is called.
     */
    TextView tvIndicator1, tvIndicator2, tvIndicator3, tvIndicator4, tvIndicator5, tvIndicator6, tvIndicator7, tvIndicator8, tvIndicator9, tvIndicator10;
    TextView tvRecomTitle1, tvRecomTitle2, tvRecomTitle3, tvRecomTitle4, tvRecomTitle5, tvRecomTitle6, tvRecomTitle7;
    LinearLayout signalsLayout;
    Spinner signalsSpinner;

    /**
     * Applies the colours last computed by setupDayNightColors, so that method has to run first,
     * as requestSignals does just before calling this.
     */
    public void setSignalsDayNightColors() {

        tvIndicator1.setTextColor(textColor);
        tvIndicator2.setTextColor(textColor);
        tvIndicator3.setTextColor(textColor);
        tvIndicator4.setTextColor(textColor);
        tvIndicator5.setTextColor(textColor);
        tvIndicator6.setTextColor(textColor);
        tvIndicator7.setTextColor(textColor);
        tvIndicator8.setTextColor(textColor);
        tvIndicator9.setTextColor(textColor);
        tvIndicator10.setTextColor(textColor);
        tvRecomTitle1.setTextColor(textColor);
        tvRecomTitle2.setTextColor(textColor);
        tvRecomTitle3.setTextColor(textColor);
        tvRecomTitle4.setTextColor(textColor);
        tvRecomTitle5.setTextColor(textColor);
        tvRecomTitle6.setTextColor(textColor);
        tvRecomTitle7.setTextColor(textColor);

        signalsLayout.setBackgroundColor(bgColor);
    }

    /**
     * Reveals the content container for a section and fades it in with R.anim.content_appear. The
     * animation is posted to the UI thread through the host Activity, and it is skipped entirely
     * while mContext is null.
     */
    public void showFragment(final int position, final boolean hideAnimation) {

        hideLayouts(); // Hide previous fragment

        // Exactly one container is shown: the list layout when this screen has one, otherwise the
        // market view.
        if (tgFragmentLayout != null)
            tgFragmentLayout.setVisibility(View.VISIBLE);
        else
            marketMainView.setVisibility(View.VISIBLE);

        // Positions 0, 1 and 2 are the pairs, signals and market screens, matching the values
        // passed by requestPairs, requestSignals and requestMarket. Any other value only changes
        // visibility and plays no animation.
        switch (position) {
            case 0:
                try {
                    // Only the pairs screen honours hideAnimation, which requestPairs passes
                    // through unchanged, so a pairs reload can skip the fade.
                    if (!hideAnimation) {
                        // The cast to Activity throws if the host context is not an Activity. The
                        // catch writes the message to the FirebaseCrash log and reports the
                        // exception, so the screen stays visible without the animation.
                        if (mContext != null) {
                            ((Activity) (mContext)).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.content_appear);

                                    tgRecyclerView.startAnimation(animation);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrash.logcat(Log.ERROR, "showPairsFragment", e.getMessage());
                    FirebaseCrash.report(e);
                }
                break;

            case 1:
                try {
                    if (mContext != null) {
                        ((Activity) (mContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.content_appear);

                                tgSwipeRefreshLayout.startAnimation(animation);
                            }
                        });
                    }
                } catch (Exception e) {
                    FirebaseCrash.logcat(Log.ERROR, "showSignalsFragment", e.getMessage());
                    FirebaseCrash.report(e);
                }
                break;

            case 2:
                try {
                    if (mContext != null) {
                        ((Activity) (mContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.content_appear);

                                marketMainView.startAnimation(animation);
                            }
                        });
                    }
                } catch (Exception e) {
                    FirebaseCrash.logcat(Log.ERROR, "showMarketFragment", e.getMessage());
                    FirebaseCrash.report(e);
                }
                break;
        }
    }

    /**
     * Rebuilds the pair picker each time signals are requested, so the list of checked pairs and
     * the day or night styling are current. It returns quietly when this screen has no spinner
     * bound.
     */
    public void setSignalsSpinner() {
        if (signalsSpinner == null)
            return;

        // Add custom adapter for the pairs Spinner
        final String[] pairsArray = new String[InAppProperties.getInstance().checkedPairs.size()];
        // Copies checkedPairs into a fixed array that the listener indexes by spinner position, so
        // the positions stay matched to the adapter until this method runs again.
        InAppProperties.getInstance().checkedPairs.toArray(pairsArray);

        ArrayAdapter<String> adapter;
        // Night mode uses the night item layouts and tints the spinner background with the light
        // colour. Day mode uses the day layouts and the dark tint.
        if (InAppProperties.getInstance().nightMode) {
            adapter = new ArrayAdapter<>(this.getContext(), R.layout.spinner_pair_title_night, pairsArray);
            signalsSpinner.getBackground()
                    .setColorFilter(ContextCompat.getColor(getContext(), R.color.utility_layout_bg_white), PorterDuff.Mode.SRC_ATOP);
        } else {
            adapter = new ArrayAdapter<>(this.getContext(), R.layout.spinner_pair_title_day, pairsArray);
            signalsSpinner.getBackground()
                    .setColorFilter(ContextCompat.getColor(getContext(), R.color.utility_layout_bg_dark), PorterDuff.Mode.SRC_ATOP);
        }
        if (InAppProperties.getInstance().nightMode) {
            adapter.setDropDownViewResource(R.layout.spinner_item_pair_signals_night);
        } else {
            adapter.setDropDownViewResource(R.layout.spinner_item_pair_signals_day);
        }
        signalsSpinner.setAdapter(adapter);
        // indexOf returns -1 when default_pair is not among the checked pairs.
        int index = Arrays.asList(pairsArray).indexOf(InAppProperties.getInstance().default_pair);
        signalsSpinner.setSelection(index);

        signalsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner can also report the selection set just above. When the chosen item
                // contains the current default pair the listener returns early, so showing the
                // spinner does not start a second load of the same pair.
                if (pairsArray[i].contains(InAppProperties.getInstance().default_pair))
                    return;

                // The choice is committed to preferences under the key default_pair before
                // reloading. The reload passes false, so a non-empty cache is read instead of
                // fetching from the network.
                PreferencesManager defaultPairPref = new PreferencesManager(getContext());
                defaultPairPref.setString("default_pair", pairsArray[i]);
                defaultPairPref.commitAll();

                requestSignals(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Picks the text and cell colours for the current night-mode flag. Callers run it before
     * anything that reads textColor or bgColor: requestSignals does so before recolouring labels,
     * and requestMarket does so before its rows are drawn.
     */
    private void setupDayNightColors() {
        try {
            if (InAppProperties.getInstance().nightMode) {
                textColor = getContext().getResources().getColor(R.color.text_color_night);
                bgColor = getContext().getResources().getColor(R.color.colorPairsCell_night);
            } else {
                textColor = getContext().getResources().getColor(R.color.text_color_day);
                bgColor = getContext().getResources().getColor(R.color.colorPairsCell_day);
            }
        } catch (Exception e) {
            // Reached when getContext() returns null, as it does for a detached fragment. Text and
            // background then get plain contrasting colours.
            if (InAppProperties.getInstance().nightMode) {
                textColor = Color.WHITE;
                bgColor = Color.BLACK;
            } else {
                textColor = Color.BLACK;
                bgColor = Color.WHITE;
            }
        }
    }

    /**
     * Unlike showNetworkError, this hides only the progress layout and leaves the other market
     * views as they are. It looks up the reload button inside marketMainView rather than tgView.
     */
    public void showMarketNetworkError() {
        if (tgProgressBarLayout != null)
            tgProgressBarLayout.setVisibility(View.GONE);
        tgNetworkErrorLayout.setVisibility(View.VISIBLE);
        Button reload = marketMainView.findViewById(R.id.reload_network_button);
        // Reload forces a fresh market fetch and shows the progress layout again.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestMarket(true, true);
            }
        });
    }

    /**
     * Shows the shared error layout for a list section. The section string, "pairs" or "signals",
     * decides what the reload button does.
     */
    public void showNetworkError(final String section) {
        hideLayouts();
        tgNetworkErrorLayout.setVisibility(View.VISIBLE);
        Button reload = tgView.findViewById(R.id.reload_network_button);

        // Each call sets a new listener on the same button, so the button always reloads the
        // section of the latest failure.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For pairs, the shared page counter currentPairsShown is reset to 0 and 24 items
                // are requested with a forced update, a visible loader and the animation. For
                // signals, a forced update is requested. Any other section string leaves the
                // button doing nothing.
                if (section.equals("pairs")) {
                    InAppProperties.getInstance().currentPairsShown = 0;
                    requestPairs(true, false, false, 24);
                } else if (section.equals("signals")) {
                    requestSignals(true);
                }
            }
        });
    }

    /**
     * requiredUpdate forces a network fetch, hideLoading skips the progress layout, hideAnimation
     * is handed to showFragment, and showCount limits how many pairs getInPairs returns. A call
     * made while a pairs load is running is dropped rather than queued.
     */
    public void requestPairs(final boolean requiredUpdate, final boolean hideLoading, final boolean hideAnimation, final int showCount) {
        if (LoadingPairs)
            return;
        LoadingPairs = true;
        if (!hideLoading)
            showLoading();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Waits while the app-wide InAppProperties.LoadingSignals flag is set, not this
                // fragment's own field. It polls every 100 ms for at most 150 rounds, about 15
                // seconds, and then goes on regardless.
                int i = 0;
                while (InAppProperties.getInstance().LoadingSignals && i < 150) {
                    i++;
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        FirebaseCrash.logcat(Log.ERROR, "requestPairsSleep", e.getMessage());
                        FirebaseCrash.report(e);
                    }
                }

                System.out.println("----------------- PAIRS GET DATA -----------------");

                // Get data from cache or http assign to the arrays. It stays null when the fetch fails.
                ArrayList<PairObject> returnData = null;

                try {
                    SignalsCacheManager cacheManager = SignalsCacheManager.getInstance();
                    // The cache is used only when it holds entries and no update was forced;
                    // otherwise the whole signals document is fetched again.
                    if (cacheManager.getCount(cacheName) > 0 && !requiredUpdate) {
                        returnData = cacheManager.getInPairs(cacheName, showCount);
                    } else {
                        GetUrlDataObject urlDataObject = new HttpManager().getSignalsHtml();
                        // condition false marks a failed fetch. With a live context the error
                        // layout is posted, and the success post below is skipped because
                        // returnData is still null.
                        if (!urlDataObject.condition) {
                            System.out.println("Error: Connection error");
                            if (mContext != null) {
                                ((Activity) (mContext)).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFinishEvent(false, "pairs");
                                    }
                                });
                            } else {
                                if (App.getContext() != null) {
                                    // The post-increment lets retryLoading values 0, 1 and 2
                                    // through, so at most three retries, and only while a network
                                    // is reported active. The counter is a field, so it counts
                                    // across calls. The guard is lowered first so the retry runs.
                                    if (retryLoading++ < 3 && haveNetworkConnection(App.getContext())) {
                                        LoadingPairs = false;
                                        requestPairs(requiredUpdate, hideLoading, hideAnimation, showCount);
                                    }
                                }
                            }
                        } else {
                            // The parsed list is stored under cacheName and the pair list is then
                            // read back from the cache, so a later signals request can reuse this
                            // fetch without going to the network.
                            ArrayList<SignalObject> data = new ContentManager().parseSignalsListByXml(urlDataObject.data, mContext);
                            cacheManager.put(cacheName, data);
                            returnData = cacheManager.getInPairs(cacheName, showCount);
                        }
                    }

                    // Any loaded result reaches the UI, and an empty one shows the no-materials
                    // layout. mContext is read again here because the fragment may have been
                    // destroyed during the fetch.
                    if (returnData != null && mContext != null) {
                        // Copied into a final local because the anonymous Runnable can capture
                        // only effectively final variables.
                        final ArrayList<PairObject> items = returnData;
                        ((Activity) (mContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The order matters. onFinishEvent stops the refresh indicator,
                                // showFragment makes the list visible, and then the adapter
                                // receives the items. For an empty list,
                                // setPairsTgRecyclerViewContent replaces the just-shown list with
                                // the no-materials layout.
                                onFinishEvent(true, "pairs");
                                showFragment(0, hideAnimation);
                                setPairsTgRecyclerViewContent(items);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any exception from the cache, network or parsing is logged and reported,
                    // then shown as a pairs network error when the context is still there.
                    FirebaseCrash.logcat(Log.ERROR, "requestPairsFullProcedureException", ex.getMessage());
                    FirebaseCrash.report(ex);
                    if (mContext != null) {
                        ((Activity) (mContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFinishEvent(false, "pairs");
                            }
                        });
                    }
                }

                // Lowered on every path that leaves the try block, including after a failed fetch
                // and after a retry has been started.
                LoadingPairs = false;
            }
        }).start();
    }

    /**
     * Touches views before starting its worker, so it must be called on the main thread. Colours
     * and the spinner are rebuilt on every call, so a change of night mode or of checked pairs
     * shows up on the next load.
     */
    public void requestSignals(final boolean requiredUpdate) {
        if (LoadingSignals)
            return;
        LoadingSignals = true;
        showLoading();
        setupDayNightColors();
        setSignalsDayNightColors();
        setSignalsSpinner();

        new Thread(new Runnable() {
            @Override
            public void run() {

                int i = 0;
                // The same bounded wait as in requestPairs: up to 150 polls of 100 ms on the
                // app-wide flag, even though this fragment has already set its own LoadingSignals.
                while (InAppProperties.getInstance().LoadingSignals && i < 150) {
                    i++;
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        FirebaseCrash.logcat(Log.ERROR, "requestSignalsSleep", e.getMessage());
                        FirebaseCrash.report(e);
                    }
                }

                System.out.println("----------------- SIGNALS GET DATA -----------------");

                // Get data from cache or http assign to the arrays
                try {
                    SignalsCacheManager cacheManager = SignalsCacheManager.getInstance();

                    ArrayList<SignalObject> signalObjectList = null;

                    // getSignalsByCurrency reads the cached list. Unlike the pairs path, a failed
                    // fetch here posts the error and gives up without any retry.
                    if (cacheManager.getCount(cacheName) > 0 && !requiredUpdate) {
                        signalObjectList = cacheManager.getSignalsByCurrency(cacheName);
                    } else {
                        GetUrlDataObject urlDataObject = new HttpManager().getSignalsHtml();
                        if (!urlDataObject.condition) {
                            System.out.println("Error: Connection error");
                            if (mContext != null) {
                                ((Activity) (mContext)).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFinishEvent(false, "signals");
                                    }
                                });
                            }
                        } else {
                            ArrayList<SignalObject> data = new ContentManager().parseSignalsListByXml(urlDataObject.data, mContext);
                            cacheManager.put(cacheName, data);
                            signalObjectList = cacheManager.getSignalsByCurrency(cacheName);
                        }
                    }

                    // A null list, which means a failed fetch, posts nothing more. An empty list
                    // still reaches setSignalsTgViewContent, which then shows the no-materials
                    // layout.
                    if (signalObjectList != null && mContext != null) {
                        final ArrayList<SignalObject> items = signalObjectList;
                        ((Activity) (mContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFinishEvent(true, "signals");
                                // Signals always animate in; this path has no option to suppress
                                // it.
                                showFragment(1, false);
                                setSignalsTgViewContent(items);
                            }
                        });
                    }
                } catch (Exception ex) {
                    FirebaseCrash.logcat(Log.ERROR, "requestSignalsFullProcedureException", ex.getMessage());
                    FirebaseCrash.report(ex);
                    if (mContext != null) {
                        ((Activity) (mContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFinishEvent(false, "signals");
                            }
                        });
                    }
                }
                // Lowered after both the success path and the catch, so the next requestSignals
                // call is accepted.
                LoadingSignals = false;
            }
        }).start();
    }

    /**
     * requiredUpdate forces a network fetch. showProgress only tints and shows the progress
     * layout; unlike showLoading, it does not hide the other layouts first.
     */
    public void requestMarket(final boolean requiredUpdate, final boolean showProgress) {
        if(LoadingMarket)
            return;
        // Colours are computed before the worker starts because setMarketTgViewContent paints
        // marketHeader with bgColor.
        setupDayNightColors();
        LoadingMarket = true;
        if (showProgress) {
            try {
                if (InAppProperties.getInstance().nightMode) {
                    tgProgressBarLayout.setBackgroundColor(getContext().getResources().getColor(R.color.utility_layout_bg_dark));
                } else {
                    tgProgressBarLayout.setBackgroundColor(getContext().getResources().getColor(R.color.utility_layout_bg_white));
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
            tgProgressBarLayout.setVisibility(View.VISIBLE);
        }


        new Thread(new Runnable() {
            @Override
            public void run() {

                System.out.println("----------------- MARKET GET DATA -----------------");

                // Get data from cache or http assign to the arrays
                try {
                    MarketCacheManager cacheManager = MarketCacheManager.getInstance();

                    // Starts as an empty list, so a failed fetch falls through the size check
                    // below without posting a second UI update.
                    ArrayList<MarketObject> returnData = new ArrayList<>();

                    // Fetches when forced or when the cache count is zero or less; otherwise
                    // MarketCacheManager's stored list is shown.
                    if (requiredUpdate || cacheManager.getCount() <= 0) {
                        GetUrlDataObject urlDataObject = new HttpManager().getMarket();
                        if (!urlDataObject.condition) {
                            System.out.println("Error: Connection error");
                            if (mContext != null) {
                                ((Activity) (mContext)).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFinishEvent(false, "market");
                                    }
                                });
                            }
                        } else {
                            ArrayList<MarketObject> data = new ContentManager().parseMarketByXml(urlDataObject.data);
                            // The cache is cleared before the new list is put, so entries from an
                            // earlier fetch do not remain beside the new ones.
                            cacheManager.clear();
                            cacheManager.put(data);
                            returnData = data;
                        }
                    } else {
                        returnData = cacheManager.get();
                    }

                    // Only a non-empty result is posted. An empty parse sends nothing to the UI
                    // thread, and the failure case has already posted its own error.
                    if (returnData != null && returnData.size() > 0 && mContext != null) {
                        final ArrayList<MarketObject> items = returnData;
                        ((Activity) (mContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFinishEvent(true, "market");
                                showFragment(2, false);
                                setMarketTgViewContent(items);
                            }
                        });
                    }
                } catch (Exception ex) {
                    FirebaseCrash.logcat(Log.ERROR, "requestMarketFullProcedureException", ex.getMessage());
                    FirebaseCrash.report(ex);
                    // Without a context there is no screen to update, so a separate report records
                    // that the failure could not be shown.
                    if (mContext != null)
                        ((Activity) (mContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFinishEvent(false, "market");
                            }
                        });
                    else
                        FirebaseCrash.report(new Throwable("mContext null in FragmentDelegate-RequestMarket"));

                    // The flag is lowered here and again after the catch; the later assignment is
                    // the one that covers the success path.
                    LoadingMarket = false;
                }

                LoadingMarket = false;

            }
        }).start();
    }

    /**
     * Redraws the market list from scratch: an empty list is treated as a failed load and shows
     * the market error layout. Otherwise, each entry becomes a row showing its pair, its buy and
     * sell percentages and two bars sized in that ratio.
     */
    public void setMarketTgViewContent(ArrayList<MarketObject> data) {
        if (data.size() == 0) {
            showMarketNetworkError();
        } else {

            int id;
            // The row layout follows the night-mode flag, so rows match the header colour set
            // next.
            if (InAppProperties.getInstance().nightMode)
                id = R.layout.list_item_market_night;
            else
                id = R.layout.list_item_market_day;

            marketHeader.setBackgroundColor(bgColor);
            // Earlier generated rows are removed first, so repeated loads replace rows instead of
            // stacking them.
            this.removeGeneratedViews();

            for (MarketObject item : data) {
                View generated = inflater.inflate(id, marketMainView, false);
                TextView buyPost = generated.findViewById(R.id.buyPercents);
                TextView sellPost = generated.findViewById(R.id.sellPercents);
                TextView buyText = generated.findViewById(R.id.buyPercentsText);
                TextView sellText = generated.findViewById(R.id.sellPercentsText);

                // buyP is buy's share of the total, truncated toward zero. For buy 30 and sell 10,
                // total is 40, total / 100f is 0.4, and 30 / 0.4 gives 75, so the row shows 75%
                // and 25%. sellP is 100 minus buyP, so the two always add to 100. When both counts
                // are 0, 0 / 0f is NaN and the int cast makes buyP 0 and sellP 100.
                int total = item.buy + item.sell;
                int buyP = (int) (item.buy / (total / 100f));
                int sellP = 100 - buyP;

                TextView pair = generated.findViewById(R.id.pair);
                pair.setText(item.pair);


                buyText.setText(buyP + "%");
                sellText.setText(sellP + "%");

                // Both bars get zero width with weights buyP and sellP, so the LinearLayout splits
                // the row width in that ratio, for example 75 to 25.
                buyPost.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, buyP));
                sellPost.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, sellP));

                generated.setVisibility(View.VISIBLE);

                // If generatedContainer is null the method returns in the middle of the loop,
                // before the container is made visible or coloured.
                if (generatedContainer != null) {

                    // A row is added to the container and recorded in generatedViews only when its
                    // buy label's text does not equal "0%"; rows that are not added are not
                    // tracked for removal either.
                    if (!buyText.getText().equals("0%")) {
                        generatedContainer.addView(generated);
                        generatedViews.add(generated);
                    }

                } else {
                    return;
                }
            }
            generatedContainer.setVisibility(View.VISIBLE);
            // The colour lookup needs getContext(). If that fails the exception is printed and the
            // rows stay visible on the container's existing background.
            try {
                generatedContainer.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes each tracked row from generatedContainer and then empties generatedViews. If the
     * container is null it returns at the first row and leaves the list as it was.
     */
    public void removeGeneratedViews() {
        for (View v : generatedViews) {

            if (generatedContainer != null && generatedViews != null) {
                generatedContainer.removeView(v);
            } else {
                return;
            }
        }
        generatedViews.clear();
    }

    /**
     * Returns true whenever the system reports any active network. A null argument falls back to
     * the application context.
     */
    private boolean haveNetworkConnection(Context context) {
        if (context == null) {
            context = App.getContext();
        }
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    /**
     * A non-empty page is passed to tgPairsAdapter.addAll. An empty one hides the list and shows
     * the no-materials layout.
     */
    public void setPairsTgRecyclerViewContent(ArrayList<PairObject> data) {
        if (data.size() == 0) {
            showNoMaterials();
        } else {
            tgPairsAdapter.addAll(data);
        }
    }

    /**
     * Runs on the UI thread after every finished request. On failure, a section name containing
     * "market" gets the market error layout, and any other name gets the shared layout with that
     * section's reload action. The refresh indicator is stopped in both outcomes.
     */
    public void onFinishEvent(boolean requestSuccess, String section) {
        if (!requestSuccess) {
            if (section.contains("market"))
                showMarketNetworkError();
            else
                showNetworkError(section);
        }

        tgSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fills the signals table with one row per timeframe, M1, M5, M15, M30, H1, H4 and D1. Each
     * row gets a time, ten indicator images and a coloured recommendation, all taken from the
     * first record of that timeframe.
     */
    public void setSignalsTgViewContent(ArrayList<SignalObject> data) {
        Context context = this.mContext;

        // Drawable names end in _n for night mode and _d for day mode, so each indicator value
        // maps to an image drawn for the current mode.
        String dn;
        if (InAppProperties.getInstance().nightMode) {
            dn = "_n";
        } else {
            dn = "_d";
        }

        if (data.size() == 0) {
            showNoMaterials();
        } else {
            // Falls back to the application context for resource lookups; with neither available,
            // nothing in the table is drawn.
            if (context == null)
                context = App.getContext();

            if (context == null)
                return;

            // Starts as a newly built SignalObject. Each timeframe loop below overwrites so with
            // the first record of that frame, and when a frame is missing, so keeps the previous
            // frame's record, so that row repeats it.
            SignalObject so = new SignalObject();

            // Selects the first M1 record; if none exists, the M1 row is drawn from the newly
            // built object.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).timeFrame.equals("M1")) {
                    so = data.get(i);
                    break;
                }
            }

            TextView m1Time = tgView.findViewById(R.id.m1Time);
            m1Time.setText(so.time);

            // The resource name is signals_ followed by the indicator value and the mode suffix.
            // For a ma10 value v in night mode, the lookup is drawable signals_v_n, and
            // getIdentifier returns 0 when no drawable has that name.
            int id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma10 + dn, null, null);
            ImageView img = tgView.findViewById(R.id.ma10m1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma20 + dn, null, null);
            img = tgView.findViewById(R.id.ma20m1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma50 + dn, null, null);
            img = tgView.findViewById(R.id.ma50m1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma100 + dn, null, null);
            img = tgView.findViewById(R.id.ma100m1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.macd + dn, null, null);
            img = tgView.findViewById(R.id.macdm1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.bbands + dn, null, null);
            img = tgView.findViewById(R.id.bbandsm1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ichimoku + dn, null, null);
            img = tgView.findViewById(R.id.ichimokum1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.stochastic + dn, null, null);
            img = tgView.findViewById(R.id.stochasticm1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.williams + dn, null, null);
            img = tgView.findViewById(R.id.williamsm1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.zigzag + dn, null, null);
            img = tgView.findViewById(R.id.zigzagm1);
            img.setImageResource(id);

            TextView recom = tgView.findViewById(R.id.rec_m1);
            recom.setText(so.translatedRecommendation);

            // recColor 0 shows the recommendation in red and 1 in green. Any other value uses
            // textColor, which setupDayNightColors must already have set for the current mode.
            if (so.recColor == 0) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorRedArrow));
            } else if (so.recColor == 1) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorGreenArrow));
            } else {
                recom.setTextColor(textColor);
            }

            // Selects the first M5 record; if none exists, so still holds the M1 record. The same
            // image lookups and recommendation colouring then write to the views whose ids end in
            // m5.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).timeFrame.equals("M5")) {
                    so = data.get(i);
                    break;
                }
            }

            TextView m5Time = tgView.findViewById(R.id.m5Time);
            m5Time.setText(so.time);

            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma10 + dn, null, null);
            img = tgView.findViewById(R.id.ma10m5);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma20 + dn, null, null);
            img = tgView.findViewById(R.id.ma20m5);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma50 + dn, null, null);
            img = tgView.findViewById(R.id.ma50m5);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma100 + dn, null, null);
            img = tgView.findViewById(R.id.ma100m5);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.macd + dn, null, null);
            img = tgView.findViewById(R.id.macdm5);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.bbands + dn, null, null);
            img = tgView.findViewById(R.id.bbandsm5);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ichimoku + dn, null, null);
            img = tgView.findViewById(R.id.ichimokum5);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.stochastic + dn, null, null);
            img = tgView.findViewById(R.id.stochasticm5);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.williams + dn, null, null);
            img = tgView.findViewById(R.id.williamsm5);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.zigzag + dn, null, null);
            img = tgView.findViewById(R.id.zigzagm5);
            img.setImageResource(id);

            recom = tgView.findViewById(R.id.rec_m5);
            recom.setText(so.translatedRecommendation);

            if (so.recColor == 0) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorRedArrow));
            } else if (so.recColor == 1) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorGreenArrow));
            } else {
                recom.setTextColor(textColor);
            }

            // Selects the first M15 record; without one the M15 row repeats the M5 data.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).timeFrame.equals("M15")) {
                    so = data.get(i);
                    break;
                }
            }

            TextView m15Time = tgView.findViewById(R.id.m15Time);
            m15Time.setText(so.time);

            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma10 + dn, null, null);
            img = tgView.findViewById(R.id.ma10m15);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma20 + dn, null, null);
            img = tgView.findViewById(R.id.ma20m15);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma50 + dn, null, null);
            img = tgView.findViewById(R.id.ma50m15);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma100 + dn, null, null);
            img = tgView.findViewById(R.id.ma100m15);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.macd + dn, null, null);
            img = tgView.findViewById(R.id.macdm15);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.bbands + dn, null, null);
            img = tgView.findViewById(R.id.bbandsm15);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ichimoku + dn, null, null);
            img = tgView.findViewById(R.id.ichimokum15);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.stochastic + dn, null, null);
            img = tgView.findViewById(R.id.stochasticm15);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.williams + dn, null, null);
            img = tgView.findViewById(R.id.williamsm15);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.zigzag + dn, null, null);
            img = tgView.findViewById(R.id.zigzagm15);
            img.setImageResource(id);

            recom = tgView.findViewById(R.id.rec_m15);
            recom.setText(so.translatedRecommendation);

            if (so.recColor == 0) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorRedArrow));
            } else if (so.recColor == 1) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorGreenArrow));
            } else {
                recom.setTextColor(textColor);
            }

            // Selects the first M30 record; without one the M30 row repeats the M15 data.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).timeFrame.equals("M30")) {
                    so = data.get(i);
                    break;
                }
            }

            TextView m30Time = tgView.findViewById(R.id.m30Time);
            m30Time.setText(so.time);

            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma10 + dn, null, null);
            img = tgView.findViewById(R.id.ma10m30);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma20 + dn, null, null);
            img = tgView.findViewById(R.id.ma20m30);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma50 + dn, null, null);
            img = tgView.findViewById(R.id.ma50m30);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma100 + dn, null, null);
            img = tgView.findViewById(R.id.ma100m30);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.macd + dn, null, null);
            img = tgView.findViewById(R.id.macdm30);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.bbands + dn, null, null);
            img = tgView.findViewById(R.id.bbandsm30);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ichimoku + dn, null, null);
            img = tgView.findViewById(R.id.ichimokum30);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.stochastic + dn, null, null);
            img = tgView.findViewById(R.id.stochasticm30);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.williams + dn, null, null);
            img = tgView.findViewById(R.id.williamsm30);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.zigzag + dn, null, null);
            img = tgView.findViewById(R.id.zigzagm30);
            img.setImageResource(id);

            recom = tgView.findViewById(R.id.rec_m30);
            recom.setText(so.translatedRecommendation);

            if (so.recColor == 0) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorRedArrow));
            } else if (so.recColor == 1) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorGreenArrow));
            } else {
                recom.setTextColor(textColor);
            }

            // Selects the first H1 record; without one the H1 row repeats the M30 data.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).timeFrame.equals("H1")) {
                    so = data.get(i);
                    break;
                }
            }

            TextView h1Time = tgView.findViewById(R.id.h1Time);
            h1Time.setText(so.time);

            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma10 + dn, null, null);
            img = tgView.findViewById(R.id.ma10h1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma20 + dn, null, null);
            img = tgView.findViewById(R.id.ma20h1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma50 + dn, null, null);
            img = tgView.findViewById(R.id.ma50h1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma100 + dn, null, null);
            img = tgView.findViewById(R.id.ma100h1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.macd + dn, null, null);
            img = tgView.findViewById(R.id.macdh1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.bbands + dn, null, null);
            img = tgView.findViewById(R.id.bbandsh1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ichimoku + dn, null, null);
            img = tgView.findViewById(R.id.ichimokuh1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.stochastic + dn, null, null);
            img = tgView.findViewById(R.id.stochastich1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.williams + dn, null, null);
            img = tgView.findViewById(R.id.williamsh1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.zigzag + dn, null, null);
            img = tgView.findViewById(R.id.zigzagh1);
            img.setImageResource(id);

            recom = tgView.findViewById(R.id.rec_h1);
            recom.setText(so.translatedRecommendation);

            if (so.recColor == 0) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorRedArrow));
            } else if (so.recColor == 1) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorGreenArrow));
            } else {
                recom.setTextColor(textColor);
            }

            // Selects the first H4 record; without one the H4 row repeats the H1 data.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).timeFrame.equals("H4")) {
                    so = data.get(i);
                    break;
                }
            }

            TextView h4Time = tgView.findViewById(R.id.h4Time);
            h4Time.setText(so.time);

            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma10 + dn, null, null);
            img = tgView.findViewById(R.id.ma10h4);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma20 + dn, null, null);
            img = tgView.findViewById(R.id.ma20h4);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma50 + dn, null, null);
            img = tgView.findViewById(R.id.ma50h4);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma100 + dn, null, null);
            img = tgView.findViewById(R.id.ma100h4);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.macd + dn, null, null);
            img = tgView.findViewById(R.id.macdh4);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.bbands + dn, null, null);
            img = tgView.findViewById(R.id.bbandsh4);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ichimoku + dn, null, null);
            img = tgView.findViewById(R.id.ichimokuh4);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.stochastic + dn, null, null);
            img = tgView.findViewById(R.id.stochastich4);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.williams + dn, null, null);
            img = tgView.findViewById(R.id.williamsh4);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.zigzag + dn, null, null);
            img = tgView.findViewById(R.id.zigzagh4);
            img.setImageResource(id);

            recom = tgView.findViewById(R.id.rec_h4);
            recom.setText(so.translatedRecommendation);

            if (so.recColor == 0) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorRedArrow));
            } else if (so.recColor == 1) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorGreenArrow));
            } else {
                recom.setTextColor(textColor);
            }

            // Selects the first D1 record, the last row of the table; without one the D1 row
            // repeats the H4 data.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).timeFrame.equals("D1")) {
                    so = data.get(i);
                    break;
                }
            }

            TextView d1Time = tgView.findViewById(R.id.d1Time);
            d1Time.setText(so.time);

            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma10 + dn, null, null);
            img = tgView.findViewById(R.id.ma10d1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma20 + dn, null, null);
            img = tgView.findViewById(R.id.ma20d1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma50 + dn, null, null);
            img = tgView.findViewById(R.id.ma50d1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ma100 + dn, null, null);
            img = tgView.findViewById(R.id.ma100d1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.macd + dn, null, null);
            img = tgView.findViewById(R.id.macdd1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.bbands + dn, null, null);
            img = tgView.findViewById(R.id.bbandsd1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.ichimoku + dn, null, null);
            img = tgView.findViewById(R.id.ichimokud1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.stochastic + dn, null, null);
            img = tgView.findViewById(R.id.stochasticd1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.williams + dn, null, null);
            img = tgView.findViewById(R.id.williamsd1);
            img.setImageResource(id);
            id = context.getResources().getIdentifier("com.lorderex.signalsplatform:drawable/signals_" + so.zigzag + dn, null, null);
            img = tgView.findViewById(R.id.zigzagd1);
            img.setImageResource(id);

            recom = tgView.findViewById(R.id.rec_d1);
            recom.setText(so.translatedRecommendation);

            // Same colour rule as the other rows: 0 for red, 1 for green, anything else for the
            // mode's text colour.
            if (so.recColor == 0) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorRedArrow));
            } else if (so.recColor == 1) {
                recom.setTextColor(ContextCompat.getColor(context, R.color.colorGreenArrow));
            } else {
                recom.setTextColor(textColor);
            }

        }
    }
}
