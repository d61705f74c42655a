/*
 * Mutable holder for one pair and time frame, with recommendation text and color, pair action,
 * time, and ten indicator strings named like the fragment's ten indicator view ids.
 */
package com.lorderex.signalsplatform.Code.Objects;

public class SignalObject {

	public String timeFrame;
	public String translatedRecommendation;
	public int recColor;
	public String pair;
	public String pairAction;
	public String time;
	public String ma10;
	public String ma20;
	public String ma50;
	public String ma100;
	public String macd;
	public String bbands;
	public String ichimoku;
	public String stochastic;
	public String williams;
	public String zigzag;
}
