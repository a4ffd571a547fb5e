/*
 * Declares, as one abstract class, the calls a game makes on a sign-in and pay platform, for a
 * concrete platform to fill in. As ExampleGame shows, a game calls callCreate and then init while
 * its Activity is created, and forwards each Activity lifecycle callback, new intent and activity
 * result to the matching method. It then uses callLogin, isLogin and callPayRecharge. The
 * protected fields hold the state that these methods share between calls.
 */
package com.ralsator.aggregationSdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.ralsator.aggregationSdk.beans.LastLoginHelp;
import com.ralsator.aggregationSdk.beans.LoginInfo;
import com.ralsator.aggregationSdk.beans.PayInfo;
import com.ralsator.aggregationSdk.beans.PlatformContacts;
import com.ralsator.aggregationSdk.beans.PlatformInfo;
import com.ralsator.aggregationSdk.beans.ShareInfo;
import com.ralsator.aggregationSdk.callback.AggregationSdkInterface;

/** The base of a platform: what a game calls, and the state that every platform keeps. */
public abstract class PlatformBase {
	protected Activity context;
	protected PlatformInfo platformInfo;
	/**
	 * Receives the platform's reports: the tests record "init 1" from onInitComplete and
	 * Login_Success from finishLoginProcess once a login has been answered.
	 */
	protected AggregationSdkInterface sdkInterface;
	protected PayInfo pay_info;
	/**
	 * Read by the game after a login: ExampleGame prints login_info.uName inside
	 * finishLoginProcess, and SignInTest expects the nick name in uName and the open id in uId.
	 */
	protected LoginInfo login_info;

	public abstract void callCreate(Activity activity, PlatformInfo platformInfo);
	public abstract void init(Activity context, PlatformInfo platformInfo, AggregationSdkInterface sdkInterface);
	public abstract void callLogin(Activity context);
	public abstract void callLogout(Activity context);
	public abstract void callAccountManage(Activity context);
	public abstract boolean isLogin();
	public abstract int callPayRecharge(Activity context, PayInfo pay_info);
	public abstract void onNewIntent(Activity activity, Intent intent);
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void callResume(Activity activity);
	public abstract void callReStart(Activity activity);
	public abstract void callPause(Activity activity);
	public abstract void callStop(Activity activity);
	public abstract void callDestroy(Activity activity);
	public abstract void onGameExit();
	public abstract void setDebugMode(boolean isDebug);
	public abstract PlatformInfo getPlatformInfo();
	public abstract int isSupportInSDKGameUpdate();
	public abstract int callPlatformFeedback(Activity context, LastLoginHelp yaLastLoginHelp);
	public abstract void callPlatformSupportThirdShare(Activity context, ShareInfo share_info);
	public abstract void callPlatformGameBBS(Activity context, String childKey);
	public abstract void callCheckVersionUpate();
	public abstract void setScreenOrientation(PlatformContacts.ScreenOrientation horizontal);
}
