/*
 * Shows trading pairs as a paged RecyclerView list on top of FragmentDelegate, which supplies
 * requestPairs and the shared view fields. populateViewForOrientation inflates fragment_pairs,
 * wires the list, adapter and pull-to-refresh, sets currentPairsShown to 0 and asks for the first
 * 24 rows. Scrolling near the end asks for 24 more while currentPairsShown is below pairsCount,
 * the counters in InAppProperties that SignalsCacheManager.getInPairs writes. A Timer created on
 * resume and cancelled on pause refreshes the list at the interval chosen in
 * update_time_preference. A swipe or the Reload item sets currentPairsShown back to 0 and reloads
 * 24 rows.
 */
package com.lorderex.signalsplatform.Code.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crash.FirebaseCrash;
import com.lorderex.signalsplatform.Code.Adapters.PairsAdapter;
import com.lorderex.signalsplatform.Code.CustomDividerItemDecoration;
import com.lorderex.signalsplatform.Code.InAppProperties;
import com.lorderex.signalsplatform.R;

import java.util.Timer;
import java.util.TimerTask;

    public class PairsTabFragment extends FragmentDelegate {

    /**
     * Set on each populate and used by the timer task to show the refresh spinner; it refers to
     * the same swiperefresh view as tgSwipeRefreshLayout.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A cancelled Timer cannot be scheduled again, so each resume creates a new one and pause
     * cancels it.
     */
    private Timer mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // As in the market tab, there is no fragment view yet on first creation, so the inflated
        // layout itself becomes tgView.
        populateViewForOrientation(inflater, (ViewGroup) getView());
        return tgView;

    }


    private void setRefreshListener() {

        tgSwipeRefreshLayout = tgView.findViewById(R.id.swiperefresh);
        tgSwipeRefreshLayout.setColorSchemeResources(
                R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4);
        tgSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Resetting the count first makes the reload start again from the first
                        // page of 24.
                        InAppProperties.getInstance().currentPairsShown = 0;
                        requestPairs(true, true, false, 24);
                    }
                }
        );

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        (menu.findItem(R.id.spinner)).setVisible(true);
    }

    public void onResume() {
        super.onResume();


        // check boolean value - check updates
        if (InAppProperties.getInstance().requirePairsUpdate) {
            // Reloads as many rows as are currently shown, for example 72 after three pages, so
            // the user keeps their scroll depth instead of returning to 24.
            requestPairs(false, true, false, InAppProperties.getInstance().currentPairsShown);
            InAppProperties.getInstance().requirePairsUpdate = false;
        }

        // Cancels any timer left from an earlier resume so that two timers never run at once.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (!InAppProperties.getInstance().update_time_preference.equals("0")) {
            mTimer = new Timer();
            MyTimerTask mMyTimerTask = new MyTimerTask();
            int timeInterval;
            // "1" gives 60,000 ms, "2" gives 300,000 ms, and any other value except "0" gives
            // 900,000 ms, in line with the values "0" to "3" offered in SettingsFragment.
            if (InAppProperties.getInstance().update_time_preference.equals("1")) {
                timeInterval = 1 * 60 * 1000;
            } else if (InAppProperties.getInstance().update_time_preference.equals("2")) {
                timeInterval = 5 * 60 * 1000;
            } else {
                timeInterval = 15 * 60 * 1000;
            }

            // The first refresh fires after one full interval, not immediately, and then repeats
            // at that fixed period.
            mTimer.schedule(mMyTimerTask, timeInterval, timeInterval);
        }
    }

    private class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer's background thread, so the spinner change is posted to the UI thread;
         * requestPairs itself is called from this thread whether or not an activity is attached.
         */
        public void run() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            } else {
                // Reached when the fragment is no longer attached to an activity while the timer
                // is still running.
                FirebaseCrash.report(new Throwable("timerActivityNullAgain"));
            }
            requestPairs(true, true, false, 24);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops periodic refreshes while the tab is not in the foreground; onResume starts a new
        // timer.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.Reload) {
            // The menu reload passes false as the second argument, while the swipe and timer
            // refreshes pass true.
            InAppProperties.getInstance().currentPairsShown = 0;
            requestPairs(true, false, false, 24);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final View view = getView();
        try {
            // Only adds the deferred repopulation when an observer is returned; a null view still
            // throws into the catch below.
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        populateViewForOrientation(inflater, (ViewGroup) getView());
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } catch (Exception e) {
            FirebaseCrash.logcat(Log.ERROR, "pairsOnConfigChanged", e.getMessage());
            FirebaseCrash.report(e);
        }
    }

    protected void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.removeAllViewsInLayout();
        }
        tgView = inflater.inflate(R.layout.fragment_pairs, viewGroup);

        //Inflate VIEW
        swipeRefreshLayout = tgView.findViewById(R.id.swiperefresh);
        tgFragmentLayout = tgView.findViewById(R.id.pairs_layout);
        tgRecyclerView = tgView.findViewById(R.id.pairsRecyclerView);

        // A fresh layout manager and adapter are created on every populate, so the list starts
        // empty after rotation until requestPairs fills it.
        tgLinearLayoutManager = new LinearLayoutManager(getActivity());
        tgRecyclerView.setLayoutManager(tgLinearLayoutManager);
        tgPairsAdapter = new PairsAdapter(getContext());
        tgRecyclerView.setAdapter(tgPairsAdapter);
        tgRecyclerView.invalidate();
        tgRecyclerView.setHasFixedSize(true);
        tgRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tgRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getContext(), R.drawable.divider, false));

        tgProgressBarLayout = tgView.findViewById(R.id.loadingBar);
        tgNetworkErrorLayout = tgView.findViewById(R.id.network_error_layout);
        tgNoMaterials = tgView.findViewById(R.id.empty_box);


        // Paging restarts at zero on every populate, so the scroll listener's next page is counted
        // from the first 24 rows.
        InAppProperties.getInstance().currentPairsShown = 0;
        requestPairs(false, false, false, 24);
        setRefreshListener();

        tgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // end of the list reached && not all elements loaded => load new
                if (InAppProperties.getInstance().currentPairsShown < InAppProperties.getInstance().pairsCount
                        && tgLinearLayoutManager.getItemCount() <= (tgLinearLayoutManager.findLastVisibleItemPosition() + 7)) {
                    int newSize = InAppProperties.getInstance().currentPairsShown + 24;
                    requestPairs(false, true, true, newSize);
                }
            }
        });
    }
}
