/* Stand-in for Tencent's closed MSDK sign-in SDK: only what PlatformMSDK uses. The QQ and WeChat apps on
 * the phone are accounts that a test or the example puts in with putAccount; answers come on the main looper. */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import java.util.HashMap;
import java.util.Map;

public class WGPlatform {
	private static final Map<Integer, LoginRet> accounts = new HashMap<Integer, LoginRet>();
	private static final Map<String, String> nickNames = new HashMap<String, String>();
	public static WGPlatformObserver observer;
	/** The signed-in account, kept across runs of the game; null when logged out. */
	public static LoginRet loginRecord;
	public static MsdkBaseInfo baseInfo;

	/** Stand-in only: the QQ or WeChat app on the phone, signed in as this account. */
	public static void putAccount(EPlatform platform, String openId, String nickName, String pf, String pfKey, TokenRet... tokens) {
		LoginRet account = new LoginRet();
		account.platform = platform.val();
		account.open_id = openId;
		account.pf = pf;
		account.pf_key = pfKey;
		for (TokenRet t : tokens) {
			account.token.add(t);
		}
		accounts.put(account.platform, account);
		nickNames.put(openId, nickName);
	}

	/** Stand-in only: no accounts, no login, no observer. */
	public static void reset() {
		accounts.clear();
		nickNames.clear();
		loginRecord = null;
		observer = null;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void Initialized(Activity activity, MsdkBaseInfo info) {
		baseInfo = info;
	}

	public static void WGSetPermission(int permission) {
	}

	public static void WGSetObserver(WGPlatformObserver o) {
		observer = o;
	}

	public static boolean WGIsPlatformInstalled(EPlatform platform) {
		return accounts.containsKey(platform.val());
	}

	/** Signs the account of that app in; ePlatform_None signs the recorded account in again. */
	public static void WGLogin(EPlatform platform) {
		int plat = platform == EPlatform.ePlatform_None && loginRecord != null ? loginRecord.platform : platform.val();
		final LoginRet ret = new LoginRet();
		ret.platform = plat;
		LoginRet account = accounts.get(plat);
		if (account == null) {
			ret.flag = plat == EPlatform.ePlatform_Weixin.val() ? 2001 : 1004; // app not installed
		} else {
			copy(account, ret);
			loginRecord = new LoginRet();
			copy(account, loginRecord);
		}
		post(() -> {
			if (observer != null) {
				observer.OnLoginNotify(ret);
			}
		});
	}

	private static void copy(LoginRet from, LoginRet to) {
		to.flag = from.flag;
		to.platform = from.platform;
		to.open_id = from.open_id;
		to.pf = from.pf;
		to.pf_key = from.pf_key;
		to.token.addAll(from.token);
	}

	/** Fills ret from the login record and returns its platform; with none, flag -1 and ePlatform_None. */
	public static int WGGetLoginRecord(LoginRet ret) {
		if (loginRecord == null) {
			ret.flag = -1;
			return EPlatform.ePlatform_None.val();
		}
		copy(loginRecord, ret);
		return ret.platform;
	}

	public static void WGLogout() {
		loginRecord = null;
	}

	public static void WGQueryQQMyInfo() {
		queryMyInfo();
	}

	public static void WGQueryWXMyInfo() {
		queryMyInfo();
	}

	private static void queryMyInfo() {
		final RelationRet ret = new RelationRet();
		if (loginRecord == null) {
			ret.flag = 3001; // sign in again
		} else {
			PersonInfo me = new PersonInfo();
			me.openId = loginRecord.open_id;
			me.nickName = nickNames.get(me.openId);
			ret.persons.add(me);
		}
		post(() -> {
			if (observer != null) {
				observer.OnRelationNotify(ret);
			}
		});
	}

	public static boolean wakeUpFromHall(Intent intent) {
		return false;
	}

	public static void handleCallback(Intent intent) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void onResume() {
	}

	public static void onRestart() {
	}

	public static void onPause() {
	}

	public static void onStop() {
	}

	public static void onDestory(Activity activity) {
	}
}
