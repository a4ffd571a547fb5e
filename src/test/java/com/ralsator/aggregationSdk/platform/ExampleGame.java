/*
 * Plays a whole game session under Robolectric. A game Activity creates and initialises
 * PlatformMSDK with example keys and forwards its lifecycle to it. The test then signs in by
 * pressing the QQ button of the login dialog and tries to pay for a 6-yuan order. A local pay
 * server answers the platform's HTTP calls. The run ends when the recharge-failure toast shows,
 * and it prints each step to standard out, prefixed with game, dialog, toast or midas.
 */
package com.ralsator.aggregationSdk.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ralsator.aggregationSdk.beans.PayInfo;
import com.ralsator.aggregationSdk.beans.PlatformContacts;
import com.ralsator.aggregationSdk.beans.PlatformInfo;
import com.ralsator.aggregationSdk.callback.AggregationSdkInterface;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;

/** The example: a game's Activity that signs in with QQ and pays for one order, under Robolectric.
 * Run it with: mvn -q test -Dtest=ExampleGame */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * Static because Robolectric builds GameActivity and its onCreate reads the server, so play()
	 * must create the server before building the activity.
	 */
	static PayServer payServer;

	public static class GameActivity extends Activity {
		/**
		 * The instance from getInstance, which the test body reaches as game.sdk.
		 */
		final PlatformMSDK sdk = PlatformMSDK.getInstance();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PlatformInfo info = new PlatformInfo();
			info.appID = "1450000123";
			info.appkey = "example-qq-app-key";
			info.appsecret = "wx-example-app-id";
			info.appSign = "example-msdk-key";
			info.privatestr = "example-midas-key";
			// The game's credit call goes to the local server under /game/pay.
			info.payaddr = payServer.url() + "/game/pay";
			info.ids = new int[] {android.R.drawable.btn_star_big_off, android.R.drawable.btn_default, 0,
					android.R.drawable.btn_star_big_on, android.R.drawable.btn_default_small};
			info.Rid = android.R.drawable.sym_def_app_icon;
			// Set before callCreate, because SignInTest shows that callCreate picks the signing
			// key from msdkpay_base_url.
			sdk.msdkpay_base_url = payServer.url();
			sdk.callCreate(this, info);
			sdk.init(this, info, new AggregationSdkInterface() {
				public void onInitComplete(int code) {
					System.out.println("game: init complete, code " + code);
				}

				public void finishLoginProcess(PlatformContacts.LoginState state, String msg) {
					// Prints the nick name that login_info holds when the platform reports the
					// login.
					System.out.println("game: " + state + ", nick name " + sdk.login_info.uName);
				}
			});
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			sdk.onNewIntent(this, intent);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			sdk.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		protected void onResume() {
			super.onResume();
			sdk.callResume(this);
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			sdk.callReStart(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			sdk.callPause(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			sdk.callStop(this);
		}

		@Override
		protected void onDestroy() {
			// The platform is told before the Activity's own teardown; the other callbacks call
			// super first.
			sdk.callDestroy(this);
			super.onDestroy();
		}
	}

	/** Runs the main looper a task at a time and prints each toast, until `last` shows. */
	static void playUntilToast(String last) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int toasts = ShadowToast.shownToastCount();
		// Runs at most 500 passes, and each idle pass sleeps 20 ms so that answers from HTTP
		// threads can post to the main looper, about 10 s when nothing runs.
		for (int i = 0; i < 500; i++) {
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
			// Only a rise in the toast count counts, so a toast already shown before the call is
			// never taken for the last one.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				if (last.equals(ShadowToast.getTextOfLatestToast())) {
					return;
				}
			}
		}
		throw new AssertionError("never shown: " + last);
	}

	@Test
	public void play() throws Exception {
		payServer = new PayServer();
		// The QQ account the login will find: open id, nick name, pf, pf key, and tokens of type 1
		// (access) and 2 (pay).
		WGPlatform.putAccount(EPlatform.ePlatform_QQ, "example-open-id", "Little Penguin", "desktop_m_qq", "example-pf-key",
				new TokenRet(1, "example-access-token"), new TokenRet(2, "example-pay-token"));
		// setup() runs create, start and resume, so callCreate, init and callResume have all run.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();

		game.sdk.callLogin(game);
		System.out.println("dialog: login, " + PlatformTestBase.loginButtons().size() + " buttons (QQ, WeChat)");
		// Index 0 is the QQ button; its click toasts at once, and idle() then delivers the login
		// answer that was posted to the main looper.
		PlatformTestBase.loginButtons().get(0).performClick();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		PlatformTestBase.idle();

		PayInfo order = new PayInfo();
		order.price = 6;
		order.order_serial = "example-order-1";
		System.out.println("game: pays " + order.price + " yuan for " + order.order_serial + ", Q-coin balance " + payServer.balance);
		// Price 6 yuan; the recharge request later shows saveValue 60, the same 6 to 60 that
		// PayTest expects.
		game.sdk.callPayRecharge(game, order);
		// Waits through the balance query and the recharge; PayTest expects this toast when the
		// balance falls short and the recharge is not paid.
		playUntilToast("充值失败，请重新操作");
		System.out.println("midas: recharge of " + UnipayPlugAPI.lastRequest.saveValue + " Q coins, unpaid");
		// Tears down in lifecycle order so callPause, callStop and callDestroy run before the
		// server stops.
		controller.pause().stop().destroy();
		payServer.stop();
	}
}
