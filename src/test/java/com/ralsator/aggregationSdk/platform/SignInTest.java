/*
 * Tests sign-in through PlatformMSDK and the MSDK calls. It covers how callCreate and init hand
 * the keys over and choose the Midas signing key, and the login dialog's QQ and WeChat buttons
 * with their pressed images. It also covers a login restored from an earlier run, the toast for
 * each failure flag, relation failures that ask for a new login, logout and account management,
 * and dip and px conversion. Each test starts from the fresh game of PlatformTestBase and idles
 * the main looper wherever answers are posted.
 */
package com.ralsator.aggregationSdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends PlatformTestBase {

	@Test
	public void createAndInitHandOnTheKeysAndPickTheMidasKey() throws Exception {
		// appID serves as both the QQ app id and the Midas offer id, and appsecret goes in as the
		// WeChat app id.
		assertEquals("1450000001", WGPlatform.baseInfo.qqAppId);
		assertEquals("test-app-key", WGPlatform.baseInfo.qqAppKey);
		assertEquals("wx0000000001", WGPlatform.baseInfo.wxAppId);
		assertEquals("msdk-key", WGPlatform.baseInfo.msdkKey);
		assertEquals("1450000001", WGPlatform.baseInfo.offerId);
		assertEquals(Arrays.asList("init 1"), told);
		assertSame(info, msdk.getPlatformInfo());
		// Before msdkpay_base_url is changed, privatestr is the signing key.
		assertEquals("midas-key", msdk.midashiSignKey);

		// callCreate picks the key again from the base URL: the test server URL gives appkey,
		// while the production URL with an empty privatestr gives a fixed default.
		msdk.msdkpay_base_url = "http://msdktest.qq.com";
		msdk.callCreate(activity, info);
		assertEquals("test-app-key", msdk.midashiSignKey);
		msdk.msdkpay_base_url = "http://msdk.qq.com";
		info.privatestr = "";
		msdk.callCreate(activity, info);
		assertEquals("MIDAS_SIGN_KEY_PLACEHOLDER", msdk.midashiSignKey);
	}

	private static void touch(ImageButton button, int action) {
		long now = SystemClock.uptimeMillis();
		// A touch event at (1, 1) at the current uptime, so that the button's touch handling sees
		// the action.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	private static int art(ImageButton button) {
		// The resource id that the background was created from, which tells the normal image from
		// the pressed one.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void qqButtonOfTheLoginDialogSignsIn() {
		putQQ();
		msdk.callLogin(activity);
		List<ImageButton> buttons = loginButtons();
		assertEquals(2, buttons.size());
		ImageButton qq = buttons.get(0);
		assertEquals(android.R.drawable.btn_star, art(qq));
		assertEquals(android.R.drawable.btn_plus, art(buttons.get(1)));
		// Down shows the pressed image [3], and up restores the normal image [0].
		touch(qq, MotionEvent.ACTION_DOWN);
		assertEquals(android.R.drawable.btn_star_big_on, art(qq));
		touch(qq, MotionEvent.ACTION_UP);
		assertEquals(android.R.drawable.btn_star, art(qq));

		qq.performClick();
		// The click toasts at once and closes the dialog, but the login answer only arrives after
		// idle().
		assertEquals("正在拉起手Q，请稍后", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		idle();
		// msg is empty, which gives "Login_Success " with a trailing space.
		assertEquals(Arrays.asList("init 1", "Login_Success "), told);
		assertTrue(msdk.isLogin());
		assertEquals("QQ Player", msdk.login_info.uName);
		assertEquals("qq-open-id", msdk.login_info.uId);
		assertEquals("qq-access", msdk.access_token);
		assertEquals("qq-pay", msdk.paytoken);
		// QQ keeps the type-2 pay token as paytoken and uses session type kp_actoken.
		assertEquals("kp_actoken", msdk.sessionType);
	}

	@Test
	public void weChatButtonSignsInOnlyWhenWeChatIsThere() {
		// No WeChat account has been put, so WeChat counts as not installed and the click gives an
		// install toast.
		msdk.callLogin(activity);
		touch(loginButtons().get(1), MotionEvent.ACTION_DOWN);
		assertEquals(android.R.drawable.btn_minus, art(loginButtons().get(1)));
		loginButtons().get(1).performClick();
		idle();
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertFalse(msdk.isLogin());

		putWeChat();
		msdk.callLogin(activity);
		loginButtons().get(1).performClick();
		assertEquals("正在拉起微信，请稍后", ShadowToast.getTextOfLatestToast());
		idle();
		assertTrue(msdk.isLogin());
		assertEquals("WX Player", msdk.login_info.uName);
		assertEquals("wx-access", msdk.access_token);
		// WeChat gives no pay token, so paytoken is empty and the type-5 token becomes
		// refresh_token, with session type wc_actoken.
		assertEquals("", msdk.paytoken);
		assertEquals("wx-refresh", msdk.refresh_token);
		assertEquals("wc_actoken", msdk.sessionType);
	}

	@Test
	public void loginRecordOfAnEarlierRunLogsInWithoutTheDialog() throws Exception {
		putWeChat();
		WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
		idle();
		// restartGame keeps WGPlatform's login record, so callLogin signs in again without a
		// dialog.
		restartGame();
		msdk.callLogin(activity);
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(msdk.isLogin());
		// userKey is the access token for WeChat but the pay token for QQ.
		assertEquals("wx-access", msdk.userKey);
		assertEquals("wc_actoken", msdk.sessionType);

		loginQQ();
		restartGame();
		msdk.callLogin(activity);
		idle();
		assertTrue(msdk.isLogin());
		assertEquals("qq-pay", msdk.userKey);
		assertEquals("kp_actoken", msdk.sessionType);

		restartGame();
		// A record flag of 5001 still leads to a login, and the record's flag is 0 afterwards.
		WGPlatform.loginRecord.flag = 5001;
		msdk.callLogin(activity);
		idle();
		assertEquals(0, WGPlatform.loginRecord.flag);
		assertTrue(msdk.isLogin());
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static LoginRet failure(EPlatform platform, int flag) {
		LoginRet ret = new LoginRet();
		ret.platform = platform.val();
		ret.flag = flag;
		return ret;
	}

	@Test
	public void failedLoginsToastAndLeaveTheUserLoggedOut() {
		Object[][] cases = {
				{EPlatform.ePlatform_QQ, 1004, "请重新安装手Q4.0以上版本"},
				{EPlatform.ePlatform_QQ, 1001, "用户取消手Q登录授权"},
				{EPlatform.ePlatform_QQ, 1002, "网络错误，请尝试重新授权登录"},
				{EPlatform.ePlatform_QQ, -3, "账号不在白名单"},
				{EPlatform.ePlatform_QQ, 9999, null},
				{EPlatform.ePlatform_Weixin, 2002, "用户取消微信授权登录"},
				{EPlatform.ePlatform_Weixin, 2001, "请重新安装微信最新版本"},
				{EPlatform.ePlatform_Weixin, 2004, "网络错误，请尝试重新授权登录"},
				{EPlatform.ePlatform_Weixin, 2008, null}};
		for (Object[] c : cases) {
			// Each case starts logged in, so a false isLogin proves that the failure logged the
			// user out.
			loginQQ();
			ShadowToast.reset();
			// Delivered straight to the observer, not posted, so the toast can be checked without
			// idling.
			WGPlatform.observer.OnLoginNotify(failure((EPlatform) c[0], (Integer) c[1]));
			// A null expected text means that the flag shows no toast.
			assertEquals("flag " + c[1], c[2], ShadowToast.getTextOfLatestToast());
			assertFalse("flag " + c[1], msdk.isLogin());
		}
	}

	@Test
	public void relationFailuresAskForTheLoginAgain() {
		for (int flag : new int[] {3001, 3002, 4000}) {
			loginQQ();
			ShadowDialog.reset();
			RelationRet ret = new RelationRet();
			ret.flag = flag;
			WGPlatform.observer.OnRelationNotify(ret);
			// Flag 3002 keeps the login, while 3001 and 4000 log out, clear the record and show
			// the login dialog again.
			boolean again = flag != 3002;
			assertEquals(!again, msdk.isLogin());
			assertEquals(again, WGPlatform.loginRecord == null);
			assertEquals(again, ShadowDialog.getLatestDialog() != null);
		}
	}

	@Test
	public void logoutAndAccountManage() {
		loginQQ();
		// Account management logs out and opens the login dialog at once.
		msdk.callAccountManage(activity);
		assertFalse(msdk.isLogin());
		assertNull(WGPlatform.loginRecord);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		loginButtons().get(0).performClick();
		idle();
		assertTrue(msdk.isLogin());
		msdk.callLogout(activity);
		assertFalse(msdk.isLogin());
		assertNull(WGPlatform.loginRecord);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dipAndPxConvertWithTheScreenDensity() {
		// xhdpi is density 2: 10.3 dip is 20.6, which rounds to 21 px, and 30 px is 15 dip.
		assertEquals(21, PlatformMSDK.dip2px(activity, 10.3f));
		assertEquals(15, PlatformMSDK.px2dip(activity, 30));
	}
}
