/*
 * Mutable holder pairing a boolean condition with data and message strings, plus a boxed code that
 * may remain null.
 */
package com.lorderex.signalsplatform.Code.Objects;

public class GetUrlDataObject {

	public boolean condition;
	public String data;
	public String message;
	public Integer code;
}
