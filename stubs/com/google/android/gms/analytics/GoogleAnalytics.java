package com.google.android.gms.analytics;

/** Stand-in for Google Analytics, which no registry here serves: MainActivity only declares a field of it. */
public class GoogleAnalytics {
}
