package com.lorderex.signalsplatform.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorderex.signalsplatform.Code.Fragments.SettingsFragment;
import com.lorderex.signalsplatform.R;

/**
 * The screen that the drawer opens with the extra "mode": "settings" shows SettingsFragment, any
 * other mode the app's info.
 */
public class FragmentManagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if ("settings".equals(getIntent().getStringExtra("mode"))) {
            setTitle(R.string.d_menu_settings);
            // SettingsFragment is a platform PreferenceFragment, so it goes through the platform
            // fragment manager.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().replace(R.id.page_container, new SettingsFragment()).commit();
            }
        } else {
            showText(R.string.d_menu_info, R.string.info_text);
        }
    }

    protected void showText(int title, int text) {
        setTitle(title);
        ((TextView) findViewById(R.id.page_text)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
