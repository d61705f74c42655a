package com.lorderex.signalsplatform;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The pairs the app knows, under the names that the signals feed gives them.
 */
public class ConfigData {

    /**
     * Comma-joined, as checked_pairs is stored. It is the default of checked_pairs.
     */
    public static final String ALL_PAIRS_STRING = "EUR/USD,GBP/USD,USD/JPY,AUD/USD,USD/CHF,USD/CAD,EUR/GBP,USD/TRY,EUR/RUR,"
            + "BTC/USD,XAU/USD,XAG/USD,SPX,FTSE,FDAX,NQ,Apple Inc.,BMW";

    public static final ArrayList<String> ALL_PAIRS = new ArrayList<>(Arrays.asList(ALL_PAIRS_STRING.split(",")));

    /**
     * Metal codes in lower case, as PairsAdapter compares them with the lower-cased sides of a pair.
     */
    public static final ArrayList<String> PAIRS_METALS = new ArrayList<>(Arrays.asList("xau", "xag", "xpt", "xpd"));
}
