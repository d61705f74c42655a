/*
 * A screen for choosing which pair names are checked, with a search box over the list. onCreate
 * reads the saved comma-separated selection from default SharedPreferences under "checked_pairs",
 * or ConfigData.ALL_PAIRS_STRING if nothing is saved. It passes that selection to the
 * FilterAdapter, then loads every name from SignalsCacheManager. checkAll swaps between checking
 * every pair and keeping just one, then writes the result back under the same key and raises
 * update flags on InAppProperties. The submit button and the toolbar home arrow both just finish
 * the activity.
 */
package com.lorderex.signalsplatform.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorderex.signalsplatform.Code.Adapters.FilterAdapter;
import com.lorderex.signalsplatform.Code.CacheManagers.SignalsCacheManager;
import com.lorderex.signalsplatform.Code.CustomDividerItemDecoration;
import com.lorderex.signalsplatform.Code.InAppProperties;
import com.lorderex.signalsplatform.ConfigData;
import com.lorderex.signalsplatform.R;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private Toolbar toolbar;
    private FilterAdapter filterAdapter;
    private FloatingActionButton fabSubmit;
    private FloatingActionButton fabCheckAll;
    /**
     * Holds the same object as this, so the anonymous TextWatcher, where this means the watcher,
     * can pass the activity to hideKeyboard.
     */
    Activity activity;
    /**
     * The lowercased search text, rewritten on every edit that has no newline; being public
     * static, other classes can read it without an instance.
     */
    public static String searchRequest;

    private EditText searchBox;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_filter);
        activity = this;

        recyclerView = findViewById(R.id.list_settings);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        fabSubmit = findViewById(R.id.fabSubmit);
        fabSubmit.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        fabCheckAll = findViewById(R.id.fabCheckAll);
        fabCheckAll.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        fabSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fabCheckAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkAll();
            }
        });
        filterAdapter = new FilterAdapter();
        recyclerView.setAdapter(filterAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any downward scroll hides both buttons, while an upward scroll hides them only
                // if submit is still shown; dy of 0 changes nothing.
                if (dy > 0 || (dy < 0 && fabSubmit.isShown())) {
                    fabSubmit.hide();
                    fabCheckAll.hide();
                }
            }

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The buttons come back once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fabSubmit.show();
                    fabCheckAll.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        installTextField();
        fabSubmit.show();
        fabCheckAll.show();

        // Keeps the keyboard closed when the screen opens, even though the search field is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new CustomDividerItemDecoration(getApplicationContext(), R.drawable.divider, false));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String checkedPairsString = sharedPref.getString("checked_pairs", ConfigData.ALL_PAIRS_STRING);
        // Splitting "A,B" gives [A, B]; an empty stored string gives a one-element list holding
        // "".
        ArrayList<String> arrayOf = new ArrayList<String>(Arrays.asList(checkedPairsString.split(",")));
        // The saved selection goes to the adapter before the full list of names from the cache.
        filterAdapter.addMarkedPairs(arrayOf);

        filterAdapter.addAll(SignalsCacheManager.getInstance().getAllPairsNames());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.tab_name_pairs));
        }

        // The button shows the mark-none icon when everything already counts as checked, and
        // mark-all otherwise, so its icon names the action a tap will take.
        if(fabUnmarkEverything()) {
            fabCheckAll.setImageResource(R.drawable.icon_mark_none);
        } else {
            fabCheckAll.setImageResource(R.drawable.icon_mark_all);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row after a configuration change that reaches this activity.
        if(filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    private boolean fabUnmarkEverything() {
        // Only the sizes are compared, so the check passes whenever both lists hold the same
        // number of entries.
        return InAppProperties.getInstance().checkedPairs.size() == FilterAdapter.pairsBackupList.size();
    }

    private void checkAll() {
        String pairName;
        if(!fabUnmarkEverything()) {
            // getChildCount covers only the rows currently laid out, so only those checkboxes are
            // ticked on screen; the full selection is set just below.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                RelativeLayout pairLayout = recyclerView.getChildAt(i).findViewById(R.id.settings_item_box);
                CheckBox checkBox = pairLayout.findViewById(R.id.checkbox);
                checkBox.setChecked(true);
            }
            // The whole list of names from the cache replaces the selection.
            InAppProperties.getInstance().checkedPairs = SignalsCacheManager.getInstance().getAllPairsNames();
            fabCheckAll.setImageResource(R.drawable.icon_mark_none);
        } else {
            // Keeps one pair: the last laid-out row stays checked and its title becomes the only
            // selected name. With no rows on screen there is no name to keep, so a toast is shown
            // and the screen closes.
            View pairView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            if(pairView == null) {
                Toast.makeText(this, R.string.pair_action_error, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            RelativeLayout pairLayout = pairView.findViewById(R.id.settings_item_box);
            CheckBox checkBox = pairLayout.findViewById(R.id.checkbox);
            TextView textView = pairLayout.findViewById(R.id.title);
            pairName = textView.getText().toString();
            checkBox.setChecked(true);
            // The bound stops one row short of the end, so every laid-out row except the kept one
            // is unticked.
            for (int i = 0; i < recyclerView.getChildCount() - 1; i++) {
                RelativeLayout relativeLayoutToUnmark = recyclerView.getChildAt(i).findViewById(R.id.settings_item_box);
                CheckBox checkBoxToUnmark = relativeLayoutToUnmark.findViewById(R.id.checkbox);
                checkBoxToUnmark.setChecked(false);
            }

            InAppProperties.getInstance().checkedPairs.clear();
            InAppProperties.getInstance().checkedPairs.add(pairName);

            fabCheckAll.setImageResource(R.drawable.icon_mark_all);
        }

        // Both branches end here: the adapter gets the new selection, which is then stored under
        // the key that onCreate reads. commit writes it synchronously before the flags are raised.
        filterAdapter.addMarkedPairs(InAppProperties.getInstance().checkedPairs);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(FilterActivity.this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("checked_pairs", FilterAdapter.arraylistIntoString(InAppProperties.getInstance().checkedPairs));
        editor.commit();
        // Resets the shown count to 24 and sets both update flags, so code reading InAppProperties
        // sees that the selection changed.
        InAppProperties.getInstance().currentPairsShown = 24;
        InAppProperties.getInstance().requirePairsUpdate = true;
        InAppProperties.getInstance().requireSignalsUpdate = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate closes the screen, just like the submit button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void installTextField() {
        searchBox = findViewById(R.id.et_search);
        // The placeholder is a hint, not text, so it is no search and back closes the screen.
        // Tapping the field clears it.
        searchBox.setHint(getResources().getString(R.string.search));
        searchBox.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pressing enter puts a newline in the text. The newline is stripped and the
                // keyboard hidden. setText fires this watcher again with clean text, so that
                // second call runs the else branch. For example, "eur\n" becomes "eur", and the
                // rerun sets searchRequest to "eur".
                if(s.toString().contains("\n")) {
                    searchBox.setText(s.toString().replace("\n", ""));
                    searchBox.setSelection(searchBox.getText().length());
                    hideKeyboard(activity);
                    fabSubmit.show();
                    fabCheckAll.show();
                } else {
                    // The text is read back from the field, which matches s, and lowercased before
                    // the adapter is asked to show results.
                    searchRequest = searchBox.getText().toString().toLowerCase();
                    filterAdapter.showSearchResult();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable editable) {

            }
        });
        searchBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Clearing the text fires the watcher with empty text, so searchRequest becomes ""
                // and the adapter refreshes the results.
                fabSubmit.hide();
                fabCheckAll.hide();
                searchBox.setText("");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With search text present, back only clears it; a second press then leaves the screen.
        if(!searchBox.getText().toString().equals("")) {
            searchBox.setText("");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the soft keyboard using the window token of the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View built on the activity stands in, so
        // hideSoftInputFromWindow still gets a view to take a token from.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
