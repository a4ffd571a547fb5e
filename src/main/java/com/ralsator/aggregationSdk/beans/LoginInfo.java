/*
 * Holds the signed-in player's nick name, open id and login state.
 */
package com.ralsator.aggregationSdk.beans;

/** The signed-in user. */
public class LoginInfo {
	public String uName;
	public String uId;
	public PlatformContacts.LoginState loginState;
}
