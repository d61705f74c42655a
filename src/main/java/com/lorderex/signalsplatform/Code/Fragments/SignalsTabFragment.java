/*
 * Builds the signals tab by inflating fragment_signals, binding ten indicator text views and seven
 * timeframe recommendation titles into inherited fields, then calling requestSignals(false) and
 * setting up the arrow scroller and a disabled swipe refresh. The shared InAppProperties flag
 * requireSignalsUpdate triggers a refresh from whichever of onResume (via setSignalsSpinner) or
 * onCreateOptionsMenu (via requestSignals) sees it first, and each clears it. The Reload menu item
 * calls requestSignals(true). The arrow hint is shown only in portrait, and this is rechecked on
 * configuration changes and on menu creation.
 */
package com.lorderex.signalsplatform.Code.Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.crash.FirebaseCrash;
import com.lorderex.signalsplatform.Code.InAppProperties;
import com.lorderex.signalsplatform.Code.Objects.SemiScrollHorizontalView;
import com.lorderex.signalsplatform.R;

public class SignalsTabFragment extends FragmentDelegate {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the options callbacks below are never invoked, so the spinner hiding and
		// the Reload item would not work.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

		tgView = inflater.inflate(R.layout.fragment_signals, container, false);
		tgFragmentLayout = tgView.findViewById(R.id.loaderContainerView);
		tgNoMaterials = tgView.findViewById(R.id.empty_box);

		tgScrollView = tgView.findViewById(R.id.scrollView);

		tvIndicator1 = tgView.findViewById(R.id.ma10str);
		tvIndicator2 = tgView.findViewById(R.id.ma20str);
		tvIndicator3 = tgView.findViewById(R.id.ma50str);
		tvIndicator4 = tgView.findViewById(R.id.ma100str);
		tvIndicator5 = tgView.findViewById(R.id.macdstr);
		tvIndicator6 = tgView.findViewById(R.id.bbandsstr);
		tvIndicator7 = tgView.findViewById(R.id.ichimokustr);
		tvIndicator8 = tgView.findViewById(R.id.stochasticstr);
		tvIndicator9 = tgView.findViewById(R.id.williamsstr);
		tvIndicator10 = tgView.findViewById(R.id.zigzagstr);

		tvRecomTitle1 = tgView.findViewById(R.id.rec_m1_str);
		tvRecomTitle2 = tgView.findViewById(R.id.rec_m5_str);
		tvRecomTitle3 = tgView.findViewById(R.id.rec_m15_str);
		tvRecomTitle4 = tgView.findViewById(R.id.rec_m30_str);
		tvRecomTitle5 = tgView.findViewById(R.id.rec_h1_str);
		tvRecomTitle6 = tgView.findViewById(R.id.rec_h4_str);
		tvRecomTitle7 = tgView.findViewById(R.id.rec_d1_str);

		// signalsLayout and tgFragmentLayout both reference the same loaderContainerView.
		signalsLayout = tgView.findViewById(R.id.loaderContainerView);
		tgLinearLayoutManager = new LinearLayoutManager(getActivity());
		tgProgressBarLayout = tgView.findViewById(R.id.loadingBar);
		tgNetworkErrorLayout = tgView.findViewById(R.id.network_error_layout);
		signalsSpinner = tgView.findViewById(R.id.pair_spinner);

		// Runs only after every view field above is bound.
		requestSignals(false);

		setSwipeRefresh();
		setHorizontalScrollers();

		return tgView;
	}

	private void setHorizontalScrollers() {

			HorizontalScrollView scrollableView = tgView.findViewById(R.id.contentHSV);

			SemiScrollHorizontalView arrows_hsv = tgView.findViewById(R.id.hsv);
			// Hands the content scroll view to the arrow view's hsvToScroll field so the two are
			// linked.
			arrows_hsv.hsvToScroll = scrollableView;
	}

	private void setSwipeRefresh() {

		tgSwipeRefreshLayout = tgView.findViewById(R.id.swipe_container);

		tgSwipeRefreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1,
				R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3,
				R.color.colorSwipeToRefresh4);

		// Refreshing is stopped and the swipe gesture is disabled, so the only manual reload is
		// the Reload menu item.
		tgSwipeRefreshLayout.setRefreshing(false);
		tgSwipeRefreshLayout.setEnabled(false);
	}

	@Override
	public void onResume() {

		super.onResume();

		if (InAppProperties.getInstance().requireSignalsUpdate) {

			// The flag is cleared before reloading, so onCreateOptionsMenu will not reload again
			// for the same request.
			InAppProperties.getInstance().requireSignalsUpdate = false;
			setSignalsSpinner();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		manageArrowHint();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Hides the activity's pair spinner item while this tab owns the menu.
		MenuItem item = menu.findItem(R.id.spinner);
		item.setVisible(false);

		manageArrowHint();

		// This covers the case where the menu is built before onResume has consumed the flag.
		if (InAppProperties.getInstance().requireSignalsUpdate) {

			requestSignals(false);
			InAppProperties.getInstance().requireSignalsUpdate = false;
		}
	}

	private void manageArrowHint() {

		// Any exception, such as a missing arrowHint view causing a null dereference, is logged
		// and reported to Firebase Crash rather than propagated.
		try {

			ImageView hintImageView = tgView.findViewById(R.id.arrowHint);

			int orientation = getResources().getConfiguration().orientation;

			// The hint is hidden in landscape and shown in every other orientation, including
			// undefined.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				hintImageView.setVisibility(View.GONE);
			}
			else {
				hintImageView.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {

			FirebaseCrash.logcat(Log.ERROR, "signalsArrowHint", e.getMessage());
			FirebaseCrash.report(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.Reload) {

			// Unlike the initial load in onCreateView, which passes false, a user-triggered reload
			// passes true.
			requestSignals(true);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
