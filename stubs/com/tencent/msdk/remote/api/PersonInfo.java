/* Stand-in for Tencent's closed MSDK sign-in SDK: only what PlatformMSDK uses. */
package com.tencent.msdk.remote.api;

public class PersonInfo {
	public String nickName;
	public String openId;
}
