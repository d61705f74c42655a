/*
 * Seeds missing app settings in the default SharedPreferences and copies the stored values into
 * the InAppProperties singleton, which the rest of the app reads. setDefaults runs once per start:
 * it writes defaults for absent keys, bumps launchCounter, and then always finishes with sync. The
 * setters use apply, which updates the in-memory preferences at once, so a later sync already sees
 * the new values.
 */
package com.lorderex.signalsplatform.Code;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lorderex.signalsplatform.Code.Fragments.SettingsFragment;
import com.lorderex.signalsplatform.ConfigData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

public class PreferencesManager extends AppCompatActivity {

    String DEFAULT_TAB = "0";
    String DEFAULT_LANGUAGE = "en";
    String DEFAULT_PAIR = "EUR/USD";
    String DEFAULT_TIMEFRAME = "M1";
    /**
     * Stored under "recommended_block_status" when the key is absent; sync treats 0 as not yet
     * answered.
     */
    public int
            DEFAULT_RECOMMENDED_BLOCK_STATUS = 0;

    String DEFAULT_UPDATE_TIME = "2";
    private SharedPreferences sharedPreferences;

    public PreferencesManager(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The fallback values here repeat the DEFAULT_ constants as literals, so a change to one must
     * be matched in the other.
     */
    public static void sync(SharedPreferences newPref) {
        InAppProperties appPrefs= InAppProperties.getInstance();

        appPrefs.default_tab_preference = newPref.getString("default_tab_preference", "0");
        appPrefs.default_pair = newPref.getString("default_pair", "EUR/USD");
        appPrefs.update_time_preference = newPref.getString("default_update_preference", "2");
        appPrefs.default_timeframe = newPref.getString("default_timeframe", "M1");
        appPrefs.language_preferences = newPref.getString("language_preferences", "en");
        appPrefs.recommended_block_status = newPref.getInt("recommended_block_status", 0);
        // The rating block shows from the second start on, until it has been answered.
        appPrefs.displayRecommendedBlockInList = newPref.getInt("launchCounter", 0) > 0 && appPrefs.recommended_block_status == 0;
        appPrefs.nightMode = newPref.getBoolean("night_mode", true);

        String pairsString = newPref.getString("checked_pairs", ConfigData.ALL_PAIRS_STRING);
        // Splits the comma-joined string FilterAdapter.arraylistIntoString writes, into a new
        // mutable list that supports the adapter's inserts and removals.
        appPrefs.checkedPairs = new ArrayList<>(Arrays.asList(pairsString.split(",")));
    }


    /**
     * Each call counts as one launch: launchCounter is 0 on the first start and 1 on the second,
     * which is when sync first allows the rating block.
     */
    public void setDefaults() {

        boolean isApplied = false;

        if (!sharedPreferences.contains("checked_pairs")) {
            setString("checked_pairs", ConfigData.ALL_PAIRS_STRING);
            isApplied = true;
        }
        if(!sharedPreferences.contains("night_mode")) {
            setBoolean("night_mode", true);
            isApplied = true;
        }
        if (!sharedPreferences.contains("language_preferences")) {
            String defLang= Locale.getDefault().getLanguage();

            // Uses the device language only when the settings screen offers it; otherwise English.
            if(Arrays.asList(SettingsFragment.AppLanguagesKeyList).contains(defLang)) {
                setString("language_preferences", defLang);
            }
            else{
                setString("language_preferences", DEFAULT_LANGUAGE);
            }
            isApplied = true;
        }

        if(!sharedPreferences.contains("launchCounter")) {
            setInteger("launchCounter", 0);
            InAppProperties.getInstance().launchCounter=0;
        }
        else {
            int launchesCount = getInteger("launchCounter");
            setInteger("launchCounter", ++launchesCount);
            InAppProperties.getInstance().launchCounter=launchesCount;
        }
        if (!sharedPreferences.contains("default_tab_preference")) {
            setString("default_tab_preference", DEFAULT_TAB);
            isApplied = true;
        }
        if (!sharedPreferences.contains("default_update_preference")) {
            setString("default_update_preference", DEFAULT_UPDATE_TIME);
            isApplied = true;
        }

        if (!sharedPreferences.contains("default_pair")) {
            setString("default_pair", DEFAULT_PAIR);
            isApplied = true;
        }
        if (!sharedPreferences.contains("default_timeframe")) {
            setString("default_timeframe", DEFAULT_TIMEFRAME);
            isApplied = true;
        }

        if(! sharedPreferences.contains("recommended_block_status")){
            setInteger("recommended_block_status", DEFAULT_RECOMMENDED_BLOCK_STATUS);
        }

        // Both branches end in sync: commitAll calls it after an empty edit, and the else branch
        // calls it directly.
        if(isApplied)
            commitAll();
        else
            sync(sharedPreferences);

    }

    public void setRecommendedStatus(int status){
        // Runs the write and sync off the calling thread, so InAppProperties is updated from that
        // background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setInteger("recommended_block_status", status);
                commitAll();
            }
        }).start();
    }

    public String getString(String key) {
        // Missing keys read as "" here and as 0 in getInteger.
        return sharedPreferences.getString(key, "");
    }

    public int getInteger(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void setInteger(String KEY, int put) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY, put);
        editor.apply();
    }

    public void setString(String KEY, String put) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY, put);
        editor.apply();
    }

    public void setBoolean(String KEY, Boolean put) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY, put);
        editor.apply();
    }

    public void setStringSet(String KEY, Set<String> put) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(KEY, put);
        editor.apply();
    }

    public void commitAll() {

        // The editor holds no changes; the setters have already applied their values, so the work
        // here is the sync.
        sharedPreferences.edit().apply();
        sync(sharedPreferences);
    }

    public void applyAll() {
        sharedPreferences.edit().apply();
    }



}
