package com.lorderex.signalsplatform.Code;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. Its context is what ContentManager and FragmentDelegate fall back to when
 * a fragment has none.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
