package com.google.android.gms.analytics;

/** Stand-in for Google Analytics' tracker, which no registry here serves: MainActivity only declares a field of it. */
public class Tracker {
}
