/*
 * Holds app-wide mutable settings and flags in one shared instance, created lazily and reached
 * through getInstance. Every field is public and is read and written directly, with no
 * synchronization of its own.
 */
package com.lorderex.signalsplatform.Code;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess"})
public class InAppProperties {
  private static InAppProperties mInstance = null;
  public boolean LoadingSignals = false;
  public String default_tab_preference = "";
  public String update_time_preference = "";
  public String language_preferences = "";
  public String default_pair = "";
  public String default_timeframe = "";
  public boolean requirePairsUpdate = false;
  public boolean requireSignalsUpdate = false;
  public boolean requireMarketUpdate = false;
  public int pairsCount = 0;
  public ArrayList<String> checkedPairs = new ArrayList<>();
  public boolean openedSignalsFromPairs = false;
  public boolean nightMode = false;
  public int currentPairsShown = 0;
  public boolean displayRecommendedBlockInList = false;
  public int launchCounter = 0;
  public int recommended_block_status = 0;

  protected InAppProperties() {
  }

  // Synchronized so that concurrent first calls still create only one instance; every later call
  // returns that same object.
  public static synchronized InAppProperties getInstance() {
    if (null == mInstance) {
      mInstance = new InAppProperties();
    }
    return mInstance;
  }
}
