/* Stand-in for Tencent's closed MSDK sign-in SDK: only what PlatformMSDK uses. */
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet {
	public int flag;
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public Vector<TokenRet> token = new Vector<TokenRet>();
}
