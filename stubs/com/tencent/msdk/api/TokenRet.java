/* Stand-in for Tencent's closed MSDK sign-in SDK: only what PlatformMSDK uses. */
package com.tencent.msdk.api;

public class TokenRet {
	/** 1 QQ access, 2 QQ pay, 3 WeChat access, 5 WeChat refresh */
	public int type;
	public String value;

	public TokenRet(int type, String value) {
		this.type = type;
		this.value = value;
	}
}
