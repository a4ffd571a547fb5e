package com.ralsator.aggregationSdk.beans;

/** The game's keys and settings for a platform. */
public class PlatformInfo {
	public String appID = "";
	public String appkey = "";
	public String appsecret = "";
	public String appSign = "";
	public String privatestr = "";
	/** the game's pay server URL */
	public String payaddr = "";
	/** drawable ids: [0] QQ button, [1] WeChat button, [3] QQ pressed, [4] WeChat pressed */
	public int[] ids;
	/** drawable id of the game's icon */
	public int Rid;
}
