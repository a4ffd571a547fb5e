/*
 * Gives each test a fresh game. startGame resets the MSDK state, fills PlatformInfo with test keys
 * and drawable ids, builds a plain Activity and calls restartGame. restartGame drops the
 * PlatformMSDK instance through reflection, then creates and initialises a new one whose callbacks
 * are recorded in told. Helpers put QQ or WeChat accounts on the phone, log in, run the main
 * looper, wait for answers from other threads and collect the login dialog's buttons.
 */
package com.ralsator.aggregationSdk.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ralsator.aggregationSdk.beans.PlatformContacts;
import com.ralsator.aggregationSdk.beans.PlatformInfo;
import com.ralsator.aggregationSdk.callback.AggregationSdkInterface;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A game as the tests play it: PlatformMSDK created, initialised and told what it reports. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {
	Activity activity;
	PlatformInfo info = new PlatformInfo();
	PlatformMSDK msdk;
	/**
	 * Each callback as text, "init <code>" or "<state> <msg>", so that SignInTest can compare the
	 * whole sequence.
	 */
	final List<String> told = new ArrayList<String>();

	@Before
	public void startGame() throws Exception {
		// WGPlatform's state is static, so the accounts, login record and observer of an earlier
		// test must be cleared.
		WGPlatform.reset();
		info.appID = "1450000001";
		info.appkey = "test-app-key";
		info.appsecret = "wx0000000001";
		info.appSign = "msdk-key";
		info.privatestr = "midas-key";
		// Index 2 is unused; [0] and [1] are the button images and [3] and [4] their pressed
		// images, which SignInTest checks by resource id.
		info.ids = new int[] {android.R.drawable.btn_star, android.R.drawable.btn_plus, 0,
				android.R.drawable.btn_star_big_on, android.R.drawable.btn_minus};
		info.Rid = android.R.drawable.sym_def_app_icon;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		restartGame();
	}

	/** A new run of the game: a new PlatformMSDK, created and initialised. */
	void restartGame() throws Exception {
		// Clearing sInstance makes getInstance build a new object, like a new run of the game;
		// WGPlatform's login record survives the restart.
		Field instance = PlatformMSDK.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		msdk = PlatformMSDK.getInstance();
		msdk.callCreate(activity, info);
		msdk.init(activity, info, new AggregationSdkInterface() {
			public void onInitComplete(int code) {
				told.add("init " + code);
			}

			public void finishLoginProcess(PlatformContacts.LoginState state, String msg) {
				told.add(state + " " + msg);
			}
		});
	}

	static void putQQ() {
		WGPlatform.putAccount(EPlatform.ePlatform_QQ, "qq-open-id", "QQ Player", "qq_m_qq", "qq-pf-key",
				new TokenRet(1, "qq-access"), new TokenRet(2, "qq-pay"));
	}

	static void putWeChat() {
		WGPlatform.putAccount(EPlatform.ePlatform_Weixin, "wx-open-id", "WX Player", "wechat_wx", "wx-pf-key",
				new TokenRet(3, "wx-access"), new TokenRet(5, "wx-refresh"));
	}

	void loginQQ() {
		putQQ();
		// The login answer is posted to the main looper, so idle() must run before isLogin can be
		// true.
		WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
		idle();
		assertTrue(msdk.isLogin());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the answer of an HTTP thread has come. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 250 rounds of 20 ms, about 5 s, and each round idles the looper so that
		// posted answers are handled.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		// Fails the test if the condition never became true within the rounds.
		assertTrue(done.getAsBoolean());
	}

	/** The login dialog's buttons: [0] QQ, [1] WeChat. */
	static List<ImageButton> loginButtons() {
		List<ImageButton> found = new ArrayList<ImageButton>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found);
		return found;
	}

	/**
	 * Walks the view tree depth first, so the buttons come out in layout order.
	 */
	private static void collect(View view, List<ImageButton> found) {
		if (view instanceof ImageButton) {
			found.add((ImageButton) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}
}
