/*
 * Groups two enums: one login state and an empty screen orientation.
 */
package com.ralsator.aggregationSdk.beans;

public class PlatformContacts {
	public enum LoginState { Login_Success }

	public enum ScreenOrientation {}
}
