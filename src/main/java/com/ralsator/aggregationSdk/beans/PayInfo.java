package com.ralsator.aggregationSdk.beans;

/** One order of the game. */
public class PayInfo {
	/** in yuan */
	public float price;
	public String order_serial;
}
