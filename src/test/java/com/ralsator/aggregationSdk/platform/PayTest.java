/*
 * Tests PlatformMSDK's payment over HTTP against a local pay server. Each test calls
 * callPayRecharge and then idles the main looper until a toast or a confirm dialog appears,
 * because the server's answers come back from other threads. The server records each request it
 * receives in server.asked as a map that includes a "path" key. This lets the tests check the
 * balance query, the deduction and the game server's credit call in order.
 */
package com.ralsator.aggregationSdk.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralsator.aggregationSdk.beans.PayInfo;
import com.ralsator.aggregationSdk.utils.MD5;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.request.UnipayGameRequest;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;

public class PayTest extends PlatformTestBase {
	PayServer server;
	PayInfo order = new PayInfo();

	@Before
	public void startPayServer() throws Exception {
		server = new PayServer();
		// Both addresses must point at this test's new server: msdkpay_base_url carries the
		// balance and deduction calls, and payaddr carries the credit.
		msdk.msdkpay_base_url = server.url();
		info.payaddr = server.url() + "/game/pay";
		order.price = 6;
		order.order_serial = "order-1";
		// Tests expect a launched recharge to fail while this is null;
		// balanceThatFallsShortLaunchesTheRecharge sets it to the server to let the recharge pay.
		UnipayPlugAPI.paidTo = null;
		// Clears the dialogs of earlier tests so that waitForConfirmDialog waits for a new one.
		ShadowAlertDialog.reset();
	}

	@After
	public void stopPayServer() {
		server.stop();
	}

	private void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void waitForConfirmDialog() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void assertCredited(String billno) {
		// The credit is the last request the server received.
		Map<String, String> credit = server.asked.get(server.asked.size() - 1);
		assertEquals("/game/pay", credit.get("path"));
		// The price is a float, so 6 reads as "6.0" both in the request and in the signed text.
		assertEquals("6.0", credit.get("payMoney"));
		assertEquals(billno, credit.get("pfOrder"));
		assertEquals("order-1", credit.get("myOrder"));
		// The sign is the MD5 of myOrder, pfOrder and payMoney joined, followed by the key: for
		// bill1 that is "order-1bill16.0" plus the key.
		assertEquals(MD5.sign("order-1" + billno + "6.0", "FOX_CALLBACK_KEY_PLACEHOLDER"), credit.get("sign"));
	}

	@Test
	public void balanceThatCoversTheOrderIsDeductedAndCredited() throws Exception {
		loginQQ();
		server.balance = 100;
		msdk.callPayRecharge(activity, order);
		waitForConfirmDialog();
		// A copy, because the checks remove path, cookie and sig; what remains is exactly the
		// parameter set that was signed.
		Map<String, String> query = new HashMap<String, String>(server.asked.get(0));
		assertEquals("/mpay/get_balance_m", query.remove("path"));
		assertEquals("session_id=openid;session_type=kp_actoken;org_loc=%2Fmpay%2Fget_balance_m;", query.remove("cookie"));
		String sig = query.remove("sig");
		// The Midas key gets a trailing '&' as the HMAC secret, and the method is GET.
		assertEquals(SnsSigCheck.makeSig("GET", "/mpay/get_balance_m", query, "midas-key&"), sig);
		assertEquals("qq-open-id", query.get("openid"));
		assertEquals("qq-access", query.get("openkey"));
		assertEquals("qq-pay", query.get("pay_token"));
		assertEquals("1450000001", query.get("appid"));
		assertEquals("1", query.get("zoneid"));
		assertEquals("qq_m_qq", query.get("pf"));
		assertEquals("qq-pf-key", query.get("pfkey"));
		assertEquals("json", query.get("format"));
		// ts is Unix seconds and may differ from now by up to 60.
		assertEquals(Math.floor(System.currentTimeMillis() / 1000.0), Long.parseLong(query.get("ts")), 60);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前腾讯币余额：100", shadowOf(dialog).getTitle().toString());

		confirm();
		waitForToast("请稍后元宝/钻石到账，如长时间未到账请联系客服");
		// The deduction asks for amt 60 for 6 yuan, and the balance drops from 100 to 40.
		assertEquals("60", server.asked.get(1).get("amt"));
		assertEquals(40, server.balance);
		assertCredited("bill1");
	}

	@Test
	public void balanceThatFallsShortLaunchesTheRecharge() throws Exception {
		loginQQ();
		msdk.callPayRecharge(activity, order);
		// Without a balance set on the server, the short balance is toasted first, then the
		// recharge is launched and fails while paidTo is null.
		waitForToast("充值失败，请重新操作");
		assertTrue(ShadowToast.showedToast("余额不足,请充值"));
		UnipayGameRequest request = UnipayPlugAPI.lastRequest;
		assertEquals("1450000001", request.offerId);
		assertEquals("qq-open-id", request.openId);
		assertEquals("qq-pay", request.openKey);
		assertEquals("openid", request.sessionId);
		assertEquals("kp_actoken", request.sessionType);
		assertEquals("1", request.zoneId);
		assertEquals("qq_m_qq", request.pf);
		assertEquals("qq-pf-key", request.pfKey);
		assertEquals("common", request.acctType);
		assertEquals("60", request.saveValue);
		assertNotNull(request.resData);

		// Once paidTo is set, the recharge pays the server, so the second attempt's deduction
		// leaves the balance at 0.
		UnipayPlugAPI.paidTo = server;
		msdk.callPayRecharge(activity, order);
		waitForToast("请稍后元宝/钻石到账，如长时间未到账请联系客服");
		assertEquals(0, server.balance);
		assertCredited("bill1");
	}

	@Test
	public void failuresOfThePayServersAreToldToThePlayer() throws Exception {
		// There is no login yet, so the balance query fails with the server's message and the
		// toast asks the player to log in again.
		msdk.callPayRecharge(activity, order);
		waitForToast("查询余额失败,请重试：login check failed\n报支付异常，请重新登录账号/重启游戏重试！");
		// The no-argument overload is expected to toast that the game account must log in again.
		msdk.callPayRecharge();
		idle();
		assertEquals("充值失败，需要重新登录游戏账号", ShadowToast.getTextOfLatestToast());

		loginQQ();
		server.balance = 100;
		msdk.callPayRecharge(activity, order);
		waitForConfirmDialog();
		// The balance is emptied between the query and the confirm, so the deduction fails and no
		// request reaches /game/pay.
		server.balance = 0;
		confirm();
		waitForToast("扣点失败，请重新操作：balance too low\n报支付异常，请重新登录账号/重启游戏重试！");
		assertFalse(server.asked.stream().anyMatch(r -> r.get("path").equals("/game/pay")));

		// Points the calls at an unknown path so that the test sees the network-failure toast.
		msdk.msdkpay_base_url = server.url() + "/gone";
		msdk.callPayRecharge(activity, order);
		waitForToast("网络通信失败，请重新操作");
	}
}
