/*
 * Shows the app's preference screen from R.xml.preferences and fills the default-tab and
 * update-interval pickers with localized labels and fixed string values. Labels and values are
 * index-aligned arrays, so label i is stored as value i. While the screen is resumed, every
 * shared-preference change is passed to PreferencesManager.sync.
 */
package com.lorderex.signalsplatform.Code.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.lorderex.signalsplatform.Code.PreferencesManager;
import com.lorderex.signalsplatform.R;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    

    public ListPreference default_tab_picker, update_time_picker;
    public static final String[] AppLanguagesKeyList = {"en", "ru", "ar", "pl", "de", "th", "es", "pt", "ms", "vi", "zh", "fr"};
    /**
     * Stored as update_time_preference values: "0" means no timer, "1" is 1 minute, "2" is 5
     * minutes and "3" is 15 minutes, matching the label order in initUpdatePicker.
     */
    public CharSequence[] DEFAULT_UPDATE_VALUE = {"0", "1", "2", "3"};
    public CharSequence[] DEFAULT_TAB_VALUE = {"0", "1", "2"};
    public CharSequence[] DEFAULT_TAB_KEY, DEFAULT_UPDATE_KEY;


    public SettingsFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.preferences);
        // The label arrays must be built and the pickers found before setSettingsElements runs,
        // since it passes those arrays to those pickers.
        initDefaultTabs();
        initUpdatePicker();
        initSettingsElements();
        setSettingsElements();

    }



    public void initDefaultTabs(){
        DEFAULT_TAB_KEY =new String[]{getResources().getString( R.string.tab_name_pairs),
                getResources().getString( R.string.tab_name_signals),
                getResources().getString( R.string.tab_name_market_review)};
    }

    public void initUpdatePicker(){
         DEFAULT_UPDATE_KEY= new String[]{getResources().getString( R.string.not_update),
                getResources().getString( R.string.update_1_min ),
                getResources().getString( R.string.update_5_min ),
                getResources().getString( R.string.update_15_min)};
    }

    private void initSettingsElements() {
        default_tab_picker = (ListPreference) findPreference("default_tab_preference");
        update_time_picker = (ListPreference) findPreference("default_update_preference");

    }

    private void setSettingsElements() {

        default_tab_picker.setEntries(DEFAULT_TAB_KEY);
        default_tab_picker.setEntryValues(DEFAULT_TAB_VALUE);

        update_time_picker.setEntries(DEFAULT_UPDATE_KEY);
        update_time_picker.setEntryValues(DEFAULT_UPDATE_VALUE);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key triggers a full sync of the shared preferences, not just the key that
        // changed.
        PreferencesManager.sync(sharedPreferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed and removed in onPause before super, so
        // changes made elsewhere while paused are not synced from here.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {

            // Drops the picker references when the fragment is destroyed; onCreate sets them
            // again.
            default_tab_picker = null;
            update_time_picker = null;

        super.onDestroy();
    }
}
