/*
 * Keeps signal lists in a synchronized map, keyed by string, behind a lazily created singleton.
 * put reverses the incoming list in place, rebuilds the list of pair names from it and removes
 * from InAppProperties.checkedPairs any pair no longer present, all before storing it. getInPairs
 * and getSignalsByCurrency then filter a stored list by the user's settings, and getInPairs writes
 * the pairsCount and currentPairsShown counters back to InAppProperties. cacheIsReady and
 * getAllPairsNames look only at the "SignalsCache" key, so getAllPairsNames must only be called
 * once that key has been put.
 */
package com.lorderex.signalsplatform.Code.CacheManagers;

import com.lorderex.signalsplatform.Code.InAppProperties;
import com.lorderex.signalsplatform.Code.Objects.PairObject;
import com.lorderex.signalsplatform.Code.Objects.SignalObject;
import com.lorderex.signalsplatform.ConfigData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SignalsCacheManager {

    private  Map<String, ArrayList<SignalObject>> cache ;
    private static SignalsCacheManager instance;
    private  ArrayList<String> pairsNamesList;


    private static Object monitor = new Object();

    private SignalsCacheManager() {
        cache = Collections.synchronizedMap(new HashMap<String, ArrayList<SignalObject>>());
    }

    public static SignalsCacheManager getInstance() {
        if (instance==null){
            synchronized (monitor) {
                if (instance==null){
                    instance = new SignalsCacheManager();
                }
            }

        }
        return instance;

    }

    public void put(String key, ArrayList<SignalObject> t) {
        //set New Pairs List
        if (pairsNamesList == null) {
            pairsNamesList = new ArrayList<>();
        }
        // Reverses the caller's own list in place, so the caller's list and the stored list share
        // the reversed order; getInPairs takes its first matches from what was the end of the
        // incoming list.
        Collections.reverse(t);
        if(pairsNamesList!=null){
            pairsNamesList.clear();
        }
        // Pair names are kept in first-seen order with no duplicates. An empty list falls back to a
        // copy of ConfigData.ALL_PAIRS, so checked pairs are compared against all configured pairs
        // rather than all being removed, and the next clear() leaves the configured list alone.
        if (t != null && t.size() > 0) {
            for (int i = 0; i < (t.size()); i++) {
                if (!pairsNamesList.contains(t.get(i).pair)) {
                    pairsNamesList.add(t.get(i).pair);
                }
            }
        } else{
            pairsNamesList.addAll(ConfigData.ALL_PAIRS);
        }
        InAppProperties localProp = InAppProperties.getInstance();


        //Clear outdated Pairs
            for (int index = 0; index < InAppProperties.getInstance().checkedPairs.size(); index++) {
                if (!pairsNamesList.contains(localProp.checkedPairs.get(index))) {
                    localProp.checkedPairs.remove(index);
                    index--;
                }
            }
        // The list is stored only after the checked pairs have been pruned, so readers of the
        // cache never see pairs that checkedPairs no longer allows.
        cache.put(key, t);
    }

    public boolean cacheIsReady() {
        // Readiness depends only on the "SignalsCache" key; lists put under other keys do not
        // count.
        return cache.get("SignalsCache") != null;
    }

    public ArrayList<String> getAllPairsNames() {
        ArrayList<SignalObject> t = cache.get("SignalsCache");
        ArrayList<String> pairsList = new ArrayList<>();

        // Names are rebuilt from the stored list in first-seen order without duplicates; this
        // needs the "SignalsCache" entry to exist, so check cacheIsReady first.
        for (int i = 0; i < (t.size()); i++) {
            if (!pairsList.contains(t.get(i).pair)) {
                pairsList.add(t.get(i).pair);
            }
        }
        return pairsList;
    }

    public int getCount(String key) {
        if (cache.get(key) == null)
            return 0;
        else
        return cache.get(key).size();
    }

    public void clear() {
        cache.clear();
    }

    public  ArrayList<PairObject> getInPairs(String key, int showElements) {
        ArrayList<PairObject> returnList = new ArrayList<>();
        ArrayList<SignalObject> t = cache.get(key);

        String timeFrame = InAppProperties.getInstance().default_timeframe;
        ArrayList<String> allowedPairs = InAppProperties.getInstance().checkedPairs;
        // pairsCount becomes the number of checked pairs, not the number of matching signals.
        // PairsTabFragment compares currentPairsShown against it to decide whether scrolling
        // should load more.
        InAppProperties.getInstance().pairsCount = allowedPairs.size();
        int elementsNote = 0;
        // The scan stops once showElements matches are collected; with showElements 24, at most 24
        // entries are returned, even if more signals match.
        for (int i = 0; i < t.size() && elementsNote < showElements; i++) {
            if (t.get(i).timeFrame.equals(timeFrame) && allowedPairs.contains(t.get(i).pair)) {
                PairObject pair = new PairObject();
                pair.timeFrame = t.get(i).timeFrame;
                pair.pair = t.get(i).pair;
                pair.time = t.get(i).time;
                pair.color = t.get(i).recColor;
                pair.translatedRecommendation = t.get(i).translatedRecommendation;
                returnList.add(pair);
                elementsNote++;
            }
        }
        // Records how many rows were actually returned, which may be fewer than showElements when
        // too few signals match.
        InAppProperties.getInstance().currentPairsShown = elementsNote;

        return returnList;
    }

    public  ArrayList<SignalObject> getSignalsByCurrency(String key) {

        ArrayList<SignalObject> returnList = new ArrayList<>();
        ArrayList<SignalObject> t = cache.get(key);

        String defaultPair = InAppProperties.getInstance().default_pair;


        for (int i = 0; i < t.size(); i++) {
            // This is a substring test, so every pair whose name contains the default pair text is
            // included, not only an exact match.
            if (t.get(i).pair.contains(defaultPair))
                returnList.add(t.get(i));
        }
        return returnList;
    }

}
