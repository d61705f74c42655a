/*
 * Drives the market review tab on top of FragmentDelegate, which holds the shared view fields and
 * supplies requestMarket and removeGeneratedViews. Both view creation and a configuration change
 * go through populateViewForOrientation. It inflates fragment_market, looks up the loading, error
 * and header views, picks the container for generated views, requests market data and wires up
 * pull-to-refresh. Market data is also requested on every resume, on a swipe and from the Reload
 * menu item, so a single screen appearance can issue more than one request.
 */
package com.lorderex.signalsplatform.Code.Fragments;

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
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crash.FirebaseCrash;
import com.lorderex.signalsplatform.Code.InAppProperties;
import com.lorderex.signalsplatform.R;

import java.util.ArrayList;

public class MarketTabFragment extends FragmentDelegate {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // generatedViews is recreated on every view creation, dropping references held from any
        // earlier view before removeGeneratedViews runs.
        generatedViews = new ArrayList<>();
        this.inflater = inflater;
        removeGeneratedViews();
        marketMainView = null;
        // While the view is first being created there is no fragment view yet, so the layout is
        // inflated with no parent and that new layout becomes marketMainView, which is returned
        // below.
        populateViewForOrientation(inflater, (ViewGroup) getView());

        return marketMainView;
    }


    public void onResume() {
        super.onResume();

        // The flag is only reset here; both branches request the market with the same arguments,
        // so every resume reloads.
        if(InAppProperties.getInstance().requireMarketUpdate) {
            InAppProperties.getInstance().requireMarketUpdate = false;

            requestMarket(true, true);
        }
        else {
            requestMarket(true, true);
        }

    }

    private void setSwipeRefresh() {
        tgSwipeRefreshLayout = marketMainView.findViewById(R.id.swipe_container);
        tgSwipeRefreshLayout.setColorSchemeResources(
                R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4);

        int orientation = this.getResources().getConfiguration().orientation;
        // Pull-to-refresh works only in portrait.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            tgSwipeRefreshLayout.setEnabled(true);
        } else {
            tgSwipeRefreshLayout.setEnabled(false);
        }


        tgSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // A swipe passes false as the second argument, unlike the resume, menu and
                        // populate calls, which pass true.
                        requestMarket(true, false);

                    }
                }
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final View view = getView();
        try {
            // Repopulation is deferred to the next layout pass after the configuration change, and
            // the listener removes itself so it runs once. If getView() is null, the resulting
            // exception is caught and sent to crash reporting instead of crashing the tab.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    populateViewForOrientation(inflater, (ViewGroup) getView());
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } catch (Exception e) {
            FirebaseCrash.logcat(Log.ERROR, "marketTabOnConfigChanged", e.getMessage());
            FirebaseCrash.report(e);
        }

    }

    protected void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        if (viewGroup != null) {
            // With a parent given, inflate attaches the layout to that parent and returns the
            // parent itself, so the old children are removed first and the parent must be a
            // LinearLayout for the cast.
            viewGroup.removeAllViewsInLayout();
        }

        marketMainView = (LinearLayout) inflater.inflate(R.layout.fragment_market, viewGroup);

        tgProgressBarLayout = marketMainView.findViewById(R.id.loadingBar);
        tgNetworkErrorLayout = marketMainView.findViewById(R.id.network_error_layout);
        loaderContainerView = marketMainView.findViewById(R.id.loaderContainerView);
        marketHeader = marketMainView.findViewById(R.id.header);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Find GeneratedContainer in Landscape-Layout

            generatedContainer = marketMainView.findViewById(R.id.generatedContainer);
            // A landscape layout without its own generatedContainer falls back to the loader
            // container, so generatedContainer is set in both orientations.
            if (generatedContainer == null) generatedContainer = loaderContainerView;
        } else {
            generatedContainer = loaderContainerView;
        }

        requestMarket(false, true);
        removeGeneratedViews();
        // The swipe layout is looked up in the newly inflated view, so this must come after
        // inflation; it also re-applies the portrait-only enable rule for the current orientation.
        setSwipeRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        (menu.findItem(R.id.spinner)).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reload requests with the same arguments as onResume.
        if (item.getItemId() == R.id.Reload) {
            requestMarket(true, true);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
