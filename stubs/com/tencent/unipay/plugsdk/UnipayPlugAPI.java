/* Stand-in for Tencent's closed Midas payment SDK: only what PlatformMSDK uses. A recharge answers unpaid,
 * unless a test's own call has set paidTo: then it answers paid and credits saveValue to that pay server. */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.tencent.unipay.request.UnipayGameRequest;

import standin.PayServer;

public class UnipayPlugAPI {
	/** Only a test sets it. */
	public static PayServer paidTo;
	public static UnipayGameRequest lastRequest;

	public UnipayPlugAPI(Context context) {
	}

	public void setLogEnable(boolean enable) {
	}

	public void setOfferId(String offerId) {
	}

	public void LaunchPay(final UnipayGameRequest request, final IUnipayServiceCallBackPro callBack) {
		lastRequest = request;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					if (request.openId == null || request.openId.isEmpty()) {
						callBack.UnipayNeedLogin();
						return;
					}
					UnipayResponse response = new UnipayResponse();
					response.resultCode = response.payState = -1;
					if (paidTo != null) {
						paidTo.balance += Integer.parseInt(request.saveValue);
						response.resultCode = response.payState = 0;
					}
					callBack.UnipayCallBack(response);
				} catch (RemoteException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
