/*
 * Holds one process-wide list of market entries behind a lazily created singleton. Callers append
 * batches with put, read the live list itself (not a copy) with get, and empty it with clear.
 */
package com.lorderex.signalsplatform.Code.CacheManagers;

import com.lorderex.signalsplatform.Code.Objects.MarketObject;

import java.util.ArrayList;

public class MarketCacheManager {

    private ArrayList<MarketObject> cache;
    private static MarketCacheManager instance;
    
    private static Object monitor = new Object();

    private MarketCacheManager() {
        cache = new ArrayList<>();
    }

    public static MarketCacheManager getInstance() {
        if (instance==null){
            synchronized (monitor) {
                if (instance==null){
                    instance = new MarketCacheManager();
                }
            }

        }
        return instance;
    }

    /**
     * Appends to whatever is already cached rather than replacing it, so callers wanting fresh
     * data must call clear first; duplicates are kept.
     */
    public void put(ArrayList<MarketObject> t) {
        for(MarketObject object: t){
            cache.add(object);
        }
    }

    public ArrayList<MarketObject> get() {
        return cache;
    }

    public int getCount() {
        return cache.size();
    }
    

    public void clear() {
        cache.clear();
    }

}
