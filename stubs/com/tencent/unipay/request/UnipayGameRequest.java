/* Stand-in for Tencent's closed Midas payment SDK: only what PlatformMSDK uses. */
package com.tencent.unipay.request;

public class UnipayGameRequest {
	public String offerId, openId, openKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, saveValue;
	public boolean isCanChange;
	/** the game's currency icon */
	public byte[] resData;
}
