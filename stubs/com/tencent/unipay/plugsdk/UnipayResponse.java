/* Stand-in for Tencent's closed Midas payment SDK: only what PlatformMSDK uses. */
package com.tencent.unipay.plugsdk;

public class UnipayResponse {
	/** 0 when paid */
	public int resultCode;
	public int payState;
}
