/*
 * Mutable holder of a pair's recommendation text, display color, time frame and time strings.
 */
package com.lorderex.signalsplatform.Code.Objects;

public class PairObject {

	public String pair;
	public int color;
	public String timeFrame;
	public String translatedRecommendation;
	public String time;
}
