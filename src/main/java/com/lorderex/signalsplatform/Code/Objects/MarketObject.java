/*
 * Mutable holder of a pair string with integer sell and buy values.
 */
package com.lorderex.signalsplatform.Code.Objects;

public class MarketObject {

	public String pair;
	public int sell;
	public int buy;
}
