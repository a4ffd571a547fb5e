package com.ralsator.aggregationSdk.callback;

import com.ralsator.aggregationSdk.beans.PlatformContacts;

/** What the game implements and hands to init(). */
public interface AggregationSdkInterface {
	void onInitComplete(int code);

	void finishLoginProcess(PlatformContacts.LoginState state, String msg);
}
