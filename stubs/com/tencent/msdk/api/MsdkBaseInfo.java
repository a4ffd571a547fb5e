/* Stand-in for Tencent's closed MSDK sign-in SDK: only what PlatformMSDK uses. */
package com.tencent.msdk.api;

public class MsdkBaseInfo {
	public String qqAppId, qqAppKey, wxAppId, msdkKey, offerId;
}
