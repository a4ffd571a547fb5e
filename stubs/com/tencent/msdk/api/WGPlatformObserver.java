/* Stand-in for Tencent's closed MSDK sign-in SDK: only what PlatformMSDK uses. */
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {
	void OnLoginNotify(LoginRet ret);

	void OnRelationNotify(RelationRet ret);

	void OnWakeupNotify(WakeupRet ret);

	String OnCrashExtMessageNotify();
}
