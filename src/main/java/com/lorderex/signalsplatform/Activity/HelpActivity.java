/*
 * The parent's onCreate builds the page and, unless mode is settings, shows info; showText then
 * overwrites it with help.
 */
package com.lorderex.signalsplatform.Activity;

import android.os.Bundle;

import com.lorderex.signalsplatform.R;

/**
 * The help screen that the drawer opens.
 */
public class HelpActivity extends FragmentManagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText(R.string.d_menu_help, R.string.help_text);
    }
}
