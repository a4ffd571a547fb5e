/*
 * Connects the aggregation SDK's platform calls to MSDK for QQ and WeChat login, and to the unipay
 * plugin plus the mpay balance and pay HTTP endpoints for purchases. callCreate must run after
 * init and before any login or payment: init stores the platform info that the dialogs read, and
 * callCreate sets the context, the MSDK observer, the unipay API and the signing key. Login fills
 * shared fields (openid, tokens, pf, session values) from the cached login record or from the
 * observer, and only the profile reply marks the user as logged in. A purchase queries the
 * balance, tops up through unipay when the balance is short, spends the amount to get a bill
 * number, and then reports that bill to the game server. Each network step runs on its own thread
 * and reports back to mHandler through message codes.
 */
package com.ralsator.aggregationSdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsator.aggregationSdk.beans.LastLoginHelp;
import com.ralsator.aggregationSdk.beans.LoginInfo;
import com.ralsator.aggregationSdk.beans.PayInfo;
import com.ralsator.aggregationSdk.beans.PlatformContacts;
import com.ralsator.aggregationSdk.beans.PlatformInfo;
import com.ralsator.aggregationSdk.beans.ShareInfo;
import com.ralsator.aggregationSdk.callback.AggregationSdkInterface;
import com.ralsator.aggregationSdk.utils.MD5;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PlatformMSDK extends PlatformBase{

	/**
	 * Request types for postParamToTencent. MONEY_COST adds an amt parameter and targets pay_m,
	 * and any other value targets get_balance_m.
	 */
	private static final int MONEY_COST = 21; // 扣费
	private static final int MONEY_LEFT = 22; // 查询余额

	/**
	 * Values for Message.what. Each is paired with the matching *_SUCCESS value in arg2 when the
	 * mpay reply was parsed.
	 */
	private static final int MSG_GETORDER = 1; // 获取订单
	private static final int MSG_RECHARGE = 2; // 获取余额

	/**
	 * Sent when the mpay HTTP status is not 200. The status code travels in arg1.
	 */
	private static final int MSG_HTTP_Result_F = 15;
	private static final int MSG_PayResult_S = 13;
	private static final int MSG_PayResult_F = 14;
	private static final int MSG_ADDGOLD_SUCCESS = 10;

	private static final int MSG_GETORDER_SUCCESS = 11;
	private static final int MSG_RECHARGE_SUCCESS = 12;


	/**
	 * Lazily created by getInstance. The observer callbacks reach this object through it.
	 */
	private static PlatformMSDK sInstance = null;
	Dialog mChkImgDlg;
	ProgressDialog mPDialog;
	public boolean initOk = false;
	private boolean isLogined = false;
	private String leftMoney = "0";
	/**
	 * Bill number returned by pay_m. addmoney sends it to the game server as pfOrder.
	 */
	private String billNo = ""; // 米大师定单号
	/**
	 * Key handed to unipay as openKey. QQ login sets it to the pay token, and WeChat login sets it
	 * to the access token.
	 */
	String userKey = "";
	String paytoken = "";
	String sessionId = "";
	String sessionType = "";

	/**
	 * 分区ID 如：1表示一区.2表示二区.如果没有分区。直接传1
	 */
	String zoneId = "";

	String saveValue = "";
	String pf = "";
	/**
	 * 登录特征串
	 */
	String pfKey = "";

	String acctType = "";
	String tokenUrl = "";
	String tokenId = "";
	String access_token = "";
	String refresh_token = "";
	String openid = "";
	int resId = 0;
	byte[] appResData = null;
	/**
	 * Base URL for the mpay endpoints. If it contains "test", callCreate signs with appkey instead
	 * of privatestr.
	 */
	String msdkpay_base_url = "http://msdk.qq.com";

	/**
	 * Not synchronized, so the first call should come from the thread that owns mHandler's looper.
	 */
	public static PlatformMSDK getInstance() {
		if (sInstance == null) {
			sInstance = new PlatformMSDK();
		}
		return sInstance;
	}

	/**
	 * Tells the game server that a spend succeeded, posting the price, the bill number, the SDK
	 * order serial and a signature. The signature is MD5.sign over order_serial + billNo + price,
	 * concatenated in that order, with foxCallbackKey. The request runs on a new thread because it
	 * blocks and sleeps.
	 */
	private void addmoney(){
		new Thread(){
			public void run(){
				String baseUrl = platformInfo.payaddr;
				String ext = billNo;
				HttpClient client = new DefaultHttpClient();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				String sign = MD5.sign(pay_info.order_serial+ext+pay_info.price, foxCallbackKey);
				list.add(new BasicNameValuePair("payMoney", pay_info.price + ""));
				list.add(new BasicNameValuePair("pfOrder", ext));
				list.add(new BasicNameValuePair("myOrder", pay_info.order_serial));
				list.add(new BasicNameValuePair("sign", sign));
				UrlEncodedFormEntity entity = null;
				try {
					entity = new UrlEncodedFormEntity(list, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				HttpPost post = new HttpPost(baseUrl);
				post.setEntity(entity);
				HttpResponse response;
				int attempts = 0;
				// Retries while attempts is at most 3, so the server is tried up to four times. A
				// reply with ret "1" and msg "ok" posts MSG_ADDGOLD_SUCCESS and stops the loop.
				while (attempts <= 3) {
					try {
						response = client.execute(post);
						if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
							String result = EntityUtils.toString(response.getEntity());
							JSONObject json = new JSONObject(result);
							if (json.getString("ret").equals("1") && json.getString("msg").equals("ok")) {
								mHandler.sendEmptyMessage(MSG_ADDGOLD_SUCCESS);
								break;
							}
							// A 200 reply that is not a success counts as a failed attempt, and
							// the thread waits 2 seconds before resending.
							attempts++;
							sleep(2000);
						}else{
							attempts++;
							sleep(2000);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						attempts++;
					} catch (IOException e) {
						e.printStackTrace();
						attempts++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						attempts++;
					}

				}
			}
		}.start();

	}
	private final static String TAG = PlatformMSDK.class.getSimpleName();
	@Override
	public void init(Activity context, PlatformInfo platformInfo,
			AggregationSdkInterface sdkInterface) {
		this.platformInfo = platformInfo;
		this.sdkInterface = sdkInterface;
		this.sdkInterface.onInitComplete(1);
	}

	/**
	 * Converts dp to pixels, rounding to nearest. Example: density 2.0 and 10dp give 20 + 0.5 =
	 * 20.5, which casts to 20.
	 */
	public static int dip2px(Context context,float dpValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue*scale +0.5f);
	}
	/**
	 * Inverse of dip2px. Example: 30px at density 2.0 gives 15 + 0.5 = 15.5, which casts to 15.
	 */
	public static int px2dip(Context context,float pxValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(pxValue/scale+0.5f);
	}

	@Override
	public void callLogin(Activity context){
		if(isLogined){
			callLogout(context);
		}

		LoginRet lr = new LoginRet();
		// Fills lr and returns the platform id the record belongs to.
		int plat = WGPlatform.WGGetLoginRecord(lr);
		if (plat == WeGame.QQHALL) {
			showLoginViewUserLogin();
		} else if (lr.flag == 0) {

			openid = lr.open_id;
			pf = lr.pf;
			pfKey = lr.pf_key;
			if (plat == WeGame.QQPLATID) {
				// qq internal account
				sessionType = "kp_actoken";
				sessionId = "openid";
			} else if (plat == WeGame.WXPLATID) {
				// wechat account
				sessionType = "wc_actoken";
				sessionId = "hy_gameid";
			}

			// Token type numbers follow the inline labels. QQ pay uses the pay token as both
			// userKey and paytoken, while WeChat has no pay token and uses its access token as
			// userKey.
			for(TokenRet tr : lr.token){
				switch(tr.type){
				case 1: // QQ access token
					access_token = tr.value;
					WGPlatform.WGQueryQQMyInfo();
					break;
				case 2: // QQ pay token
					userKey = paytoken = tr.value;
					break;
				case 3: // 微信 access token
					access_token = userKey = tr.value;
					paytoken = "";
					WGPlatform.WGQueryWXMyInfo();
					break;
				case 5: // 微信 refresh token
					refresh_token = tr.value;
					break;
				}
			}
		} else if (lr.flag == 5001 || lr.flag == 2007) {
			WGPlatform.WGLogin(EPlatform.ePlatform_None);
		} else {
			showLoginViewUserLogin();
		}
	}
	/**
	 * Builds a dialog with a QQ button and a WeChat button whose taps start MSDK login for that
	 * platform. The result then arrives in OnLoginNotify. Backgrounds come from platformInfo.ids:
	 * indexes 0 and 1 are the normal QQ and WeChat images, and 3 and 4 are their pressed images,
	 * so ids must hold at least five entries.
	 */
	public void showLoginViewUserLogin(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog mAlertDialog = builder.create();
		LinearLayout mLinearLayout = new LinearLayout(context);
		mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		TextView mTextView = new TextView(context);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.gravity = Gravity.CENTER;
		mTextView.setSingleLine(true);
		mTextView.setFocusable(true);
		// Tall blank spacer that pushes the buttons down inside the dialog.
		mTextView.setHeight(500);
		mLinearLayout.addView(mTextView, mLayoutParams);
		ImageButton mImageButtonQQ = new ImageButton(context);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.gravity = Gravity.CENTER_HORIZONTAL;
		mImageButtonQQ.setScaleType(ImageView.ScaleType.CENTER);
		mImageButtonQQ.setBackgroundResource(platformInfo.ids[0]);
		mLinearLayout.addView(mImageButtonQQ, mParams);
		TextView mTextView1 = new TextView(context);
		mTextView1.setHeight(20);
		LinearLayout.LayoutParams mLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mLinearLayout.addView(mTextView1, mLayoutParams1);
		mImageButtonQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				Toast.makeText(context , "正在拉起手Q，请稍后", Toast.LENGTH_LONG).show();
				WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
			}
		});
		// Swaps to the pressed image while the finger is down. Returning false leaves the event
		// unconsumed, so the click listener still fires.
		mImageButtonQQ.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(platformInfo.ids[3]);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(platformInfo.ids[0]);
				}
				return false;
			}
		});
		ImageButton mImageButtonWX = new ImageButton(context);
		LinearLayout.LayoutParams mwParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mwParams.gravity = Gravity.CENTER_HORIZONTAL;
		mImageButtonWX.setBackgroundResource(platformInfo.ids[1]);
		mLinearLayout.addView(mImageButtonWX, mwParams);
		mImageButtonWX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				// WeChat login is started only when the client is installed; otherwise the user
				// gets a toast and no login callback follows.
				if(WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin)){
					Toast.makeText(context , "正在拉起微信，请稍后", Toast.LENGTH_LONG).show();

					WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
				}else{
					Toast.makeText(context , "请先安装微信客户端", Toast.LENGTH_LONG).show();
				}
			}
		});
		mImageButtonWX.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(platformInfo.ids[4]);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(platformInfo.ids[1]);
				}
				return false;
			}
		});
		// The content view is set after show() because AlertDialog installs its own layout when it
		// is first shown. Setting it earlier would be overwritten.
		mAlertDialog.show();
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.getWindow().setContentView(mLinearLayout);
	}

	@Override
	public void callLogout(Activity context) {
		// Clears the local flag before MSDK logout, so isLogin reports false at once.
		isLogined = false;
		WGPlatform.WGLogout();
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		// An intent that is not a wake-up from the hall is passed to MSDK as a possible login or
		// share callback.
		if(!WGPlatform.wakeUpFromHall(intent)) {
			WGPlatform.handleCallback(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		WGPlatform.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG,"onActivityResult" );
	}

	@Override
	public void callResume(Activity activity) {
		WGPlatform.onResume();
	}

	@Override
	public void callReStart(Activity activity) {
		WGPlatform.onRestart();
	}

	@Override
	public void callPause(Activity activity) {
		WGPlatform.onPause();
	}

	@Override
	public void callStop(Activity activity) {
		WGPlatform.onStop();
	}

	@Override
	public void callDestroy(Activity activity) {
		WGPlatform.onDestory(activity);
	}

	@Override
	public void onGameExit() {

	}

	@Override
	public void setDebugMode(boolean isDebug) {
	}
	@Override
	public int callPayRecharge(Activity context,PayInfo pay_info) {
		this.pay_info = pay_info;
		flag = false;
		postParamToTencent(msdkpay_base_url + "/mpay/get_balance_m",MONEY_LEFT);
		return 0;
	}
	/**
	 * Launches the unipay top-up for the amount of the current pay_info. The app's icon, from
	 * platformInfo.Rid, is PNG-encoded and passed as resData. A successful result comes back
	 * through unipayStubCallBack and goes on to the spend step.
	 */
	public int callPayRecharge() {

		resId = platformInfo.Rid;
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		appResData = baos.toByteArray();
		acctType = "common";
		Log.e("pay", "unipayAPI start");
		UnipayGameRequest request = new UnipayGameRequest();
		request.offerId = platformInfo.appID;
		request.openId = openid;
		request.openKey = userKey;
		request.sessionId = sessionId;
		request.sessionType = sessionType;
		request.zoneId = zoneId;
		request.pf = pf;
		request.pfKey = pfKey;
		request.acctType = acctType;
		request.isCanChange = false;
		// Amount in platform currency is price times exchangeRate, truncated. Example: price 6
		// gives "60".
		request.saveValue = ((int) (pay_info.price * exchangeRate))+"";
		request.resData = appResData;
		unipayAPI.LaunchPay(request, unipayStubCallBack);
		Log.e("pay", "unipayAPI end");
		return 0;
	}

	@Override
	public void callAccountManage(Activity context){
		if(this.isLogined){
			callLogout(context);
		}
		callLogin(context);
	}

	@Override
	public PlatformInfo getPlatformInfo() {
		return platformInfo;
	}


	@Override
	public int isSupportInSDKGameUpdate() {
		return 0;
	}


	@Override
	public int callPlatformFeedback(Activity context,
			LastLoginHelp yaLastLoginHelp) {
		return 0;
	}


	@Override
	public void callPlatformSupportThirdShare(Activity context, ShareInfo share_info) {

	}


	@Override
	public void callPlatformGameBBS(Activity context, String childKey) {
	}

	@Override
	public void callCheckVersionUpate() {

	}

	@Override
	public boolean isLogin() {
		return isLogined;
	}

	@Override
	public void setScreenOrientation(PlatformContacts.ScreenOrientation horizontal) {

	}



	///////////////////////////////////////SDKKEY///////////////////////////////////////
	final String foxCallbackKey = "FOX_CALLBACK_KEY_PLACEHOLDER";//服务器签名校验key(游戏服和SDK通信)
	/**
	 * Units of platform currency per unit of pay_info.price. Used both for the top-up amount and
	 * the spend amount.
	 */
	final float exchangeRate = 10;//米大师比例
	/**
	 * Secret for the mpay signature, set in callCreate. postParamToTencent appends "&" to it.
	 */
	String midashiSignKey = "";//米大师加钱秘钥
	////////////////////////////////////////////////////////////////////////////////////



	///////////////////////////米大师充值////////////////////

	long mUin = 0;
	int mChg = 0;

	byte[] mSuperSig = new byte[0]; //用不到

	private boolean flag = false;


	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the singleton. The worker threads in postParamToTencent, addmoney and the unipay callback
	 * post here so that toasts and dialogs are shown on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GETORDER) {

				// arg1 is 200 only when both the HTTP status was 200 and the JSON ret was 0.
				// Otherwise it holds the nonzero ret and obj holds the error text.
				if (msg.arg1 == HttpStatus.SC_OK) {
					if (msg.arg2 == MSG_GETORDER_SUCCESS) {
						/** 米大师直接充值 */
						billNo = String.valueOf(msg.obj);
						addmoney();
						if (msdkpay_base_url.contains("test")) {
							Toast.makeText(context, "正在充值", Toast.LENGTH_LONG)
							.show();
						} else {
							Toast.makeText(context, "正在充值", Toast.LENGTH_LONG)
							.show();
						}
					} else {
						Toast.makeText(context, "充值失败，请联系客服", Toast.LENGTH_LONG).show();
					}
				} else {
					String msgstr = String.valueOf(msg.obj);
					Toast.makeText(context, "扣点失败，请重新操作：" + msgstr,
							Toast.LENGTH_SHORT).show();
				}

			} else if (msg.what == MSG_PayResult_S) {
				// A finished top-up goes straight to the spend request, without asking for
				// confirmation again.
				postParamToTencent(msdkpay_base_url + "/mpay/pay_m", MONEY_COST);
			} else if (msg.what == MSG_PayResult_F) {
				Toast.makeText(context, "充值失败，请重新操作", Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_HTTP_Result_F) {
				Toast.makeText(context, "网络通信失败，请重新操作", Toast.LENGTH_SHORT).show();
			}else if (msg.what == MSG_ADDGOLD_SUCCESS) {
				Toast.makeText(context, "请稍后元宝/钻石到账，如长时间未到账请联系客服", Toast.LENGTH_LONG).show();
			} else if (msg.what == MSG_RECHARGE) {

				if (msg.arg1 == HttpStatus.SC_OK && msg.arg2 == MSG_RECHARGE_SUCCESS) {
					leftMoney = String.valueOf(msg.obj);
					// Compares the needed amount with the balance string, which must parse as an
					// int. Example: price 6 needs 60; with a balance of 45 the top-up starts, and
					// with 80 the confirmation dialog appears.
					if ((pay_info.price*exchangeRate) > Integer.parseInt(leftMoney)) {
						flag = true;
						Toast.makeText(context, "余额不足,请充值", Toast.LENGTH_SHORT).show();
						callPayRecharge();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("当前腾讯币余额：" +
								leftMoney).setMessage("您是否确定充值：" +
										(pay_info.price*exchangeRate) + "腾讯币，获得"+(pay_info.price*exchangeRate)+"游戏内元宝/钻石").
										setPositiveButton("确定", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												postParamToTencent(msdkpay_base_url + "/mpay/pay_m",
														MONEY_COST);
											}
										});
						builder.show();
					}
				} else {
					String msgstr = String.valueOf(msg.obj);
					Toast.makeText(context, "查询余额失败,请重试：" + msgstr,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "支付失败，请重试", Toast.LENGTH_SHORT).show();
			}
		};
	};

	// 米大师 http 请求：MONEY_LEFT 表示查询余额，MONEY_COST 表示扣费获取订单
	public void postParamToTencent(final String baseUrl, final int type) {
		new Thread() {
			public void run() {
				String UrlForOrder = baseUrl;//米大师url
				HttpClient client = new DefaultHttpClient();
				HashMap<String, String> paramhash = new HashMap<String, String>();
				paramhash.put("openid", openid);
				paramhash.put("openkey", access_token);
				paramhash.put("pay_token", paytoken);
				paramhash.put("appid", platformInfo.appID);

				String unixTime = String
						.valueOf(System.currentTimeMillis() / 1000);
				paramhash.put("ts", unixTime);
				paramhash.put("pf", pf);
				paramhash.put("zoneid", zoneId);
				paramhash.put("pfkey", pfKey);
				paramhash.put("format", "json");
				if (type == MONEY_COST) {
					paramhash.put("amt", ((int) (pay_info.price * exchangeRate))+"" );
				}
				// The signing key is the secret followed by "&".
				String sigkey = midashiSignKey + "&";
				Object obj[] = paramhash.keySet().toArray();
				// Keys are sorted as strings, so a spend request reads amt, appid, format, openid,
				// openkey, pay_token, pf, pfkey, ts, zoneid.
				Arrays.sort(obj);
				StringBuilder buffer2 = new StringBuilder();
				for (int i = 0; i < obj.length; i++) {
					buffer2.append(obj[i]).append("=").append(paramhash.get(obj[i]));
					if (i != obj.length - 1) {
						buffer2.append("&");
					}
				}
				String paramStringUrl = null;
				try {
					paramStringUrl = buffer2.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String urlPath = "";
				// The path given to the signature must match the endpoint in baseUrl. Callers pair
				// pay_m with MONEY_COST and get_balance_m with MONEY_LEFT.
				if (type == MONEY_COST) {
					urlPath = "/mpay/pay_m";
				} else {
					urlPath = "/mpay/get_balance_m";
				}

				try {
					String sig = SnsSigCheck.makeSig("get", urlPath, paramhash,
							sigkey);
					// sig is added to the map only after signing, so it is never part of its own
					// signature input.
					paramhash.put("sig", sig);
					paramStringUrl = "?" + paramStringUrl + "&sig="
							+ SnsSigCheck.encodeUrl(sig);
				} catch (Exception e) {
					e.printStackTrace();
				}
				UrlForOrder += paramStringUrl;

				/** 设置cookie **/
				HttpGet geter = new HttpGet(UrlForOrder);
				// The cookie carries session_id, session_type and the URL-encoded request path as
				// org_loc.
				StringBuilder sb = new StringBuilder();
				sb.append("session_id").append("=").append(sessionId)
				.append(";");
				sb.append("session_type").append("=").append(
						sessionType).append(";");
				try {
					sb.append("org_loc").append("=")
					.append(SnsSigCheck.encodeUrl(urlPath)).append(";");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					geter.addHeader("cookie", sb.toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Log.e("test", sb.toString());
				Message msg = new Message();
				try {
					HttpResponse httpResponse = client.execute(geter);
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						Log.e("test", result);
						JSONObject resultObj = new JSONObject(result);
						int ret = resultObj.getInt("ret");
						if (ret == 0) {
							msg.arg1 = statusCode;
						} else {
							msg.arg1 = ret;
							String msgstr = resultObj.getString("msg");
							if (null == msgstr) {
								msgstr = "failed, ret: " + ret;
							}
							msg.obj = msgstr + "\n报支付异常，请重新登录账号/重启游戏重试！";
						}
						// arg2 is set to the success code whenever the JSON was parsed, even when
						// ret was nonzero. mHandler tells the two cases apart by arg1.
						if (type == MONEY_COST) {
							msg.what = MSG_GETORDER;
							msg.arg2 = MSG_GETORDER_SUCCESS;
							if (ret == 0) {
								msg.obj = resultObj.getString("billno");
							}
						} else {
							msg.what = MSG_RECHARGE;
							msg.arg2 = MSG_RECHARGE_SUCCESS;
							if (ret == 0) {
								msg.obj = resultObj.getString("balance");
							}
						}
						mHandler.sendMessage(msg);
					} else {
						Log.e(TAG, "httpStatusCode" + statusCode);
						msg.arg1 = statusCode;
						msg.what = MSG_HTTP_Result_F;
						mHandler.sendMessage(msg);
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}.start();

	}
	///////////////////////////MSDK各种监听////////////////////////////////////
	@Override
	public void callCreate(Activity activity, PlatformInfo platformInfo) {
		// Stores the activity as context, used by all toasts and dialogs. It then configures MSDK
		// from platformInfo: appID also serves as the unipay offer id, and appsecret supplies the
		// WeChat app id.
		this.context = activity;
		MsdkBaseInfo baseInfo = new MsdkBaseInfo();
		baseInfo.qqAppId = platformInfo.appID;// qq申请的appid
		baseInfo.qqAppKey = platformInfo.appkey;// qq申请的appkey
		baseInfo.wxAppId = platformInfo.appsecret;// 微信申请的appid
		baseInfo.msdkKey = platformInfo.appSign;// appid对应的msdkKey
		baseInfo.offerId =  platformInfo.appID;//米大师申请的offerID

		WGPlatform.Initialized(activity, baseInfo);
		// 设置授权权限为全部权限
		WGPlatform.WGSetPermission(16777215);

		// 唤醒重登录
		if (!WGPlatform.wakeUpFromHall(activity.getIntent())) {
			WGPlatform.handleCallback(activity.getIntent());
		}

		// 注意！！ WGSetObserver 要在 WGPlatform.Initialized 之后调用
		// 设置回调接口
		WGPlatform.WGSetObserver(new WGPlatformObserver() {

			@Override
			public void OnWakeupNotify(WakeupRet arg0) {
			}

			@Override
			public void OnRelationNotify(RelationRet rr) {

				switch (rr.flag) {
				case 0:
					PersonInfo pi = rr.persons.get(0);
					login_info = new LoginInfo();
					login_info.uName = pi.nickName;
					login_info.uId = openid;
					login_info.loginState = PlatformContacts.LoginState.Login_Success;
					isLogined = true;
					sdkInterface.finishLoginProcess(login_info.loginState,"");
					break;
				case 3001:
					// 需要重新登录的处理
					sInstance.callLogout(sInstance.context);
					sInstance.showLoginViewUserLogin();
					break;
				case 3002:
				case 3003:
					break;
				default:// 需要重新登录
					// 需要重新登录的处理
					sInstance.callLogout(sInstance.context);
					sInstance.showLoginViewUserLogin();
				}
			}

			@Override
			public void OnLoginNotify(LoginRet lr) {

				if(lr.platform == EPlatform.ePlatform_QQ.val()) {
					switch(lr.flag) {
					case 0: {
						openid = lr.open_id;
						pf = lr.pf;
						pfKey = lr.pf_key;
						sessionType = "kp_actoken";
						sessionId = "openid";

						for (TokenRet tr : lr.token) {
							switch (tr.type) {
							case 1: // QQ access token
								access_token = tr.value;
								WGPlatform.WGQueryQQMyInfo();
								break;
							case 2: // QQ pay token
								paytoken = tr.value;
								userKey = tr.value;
								break;
							}
						}
					}
					break;
					case 1004:
					case 1005: {
						isLogined = false;
						Toast.makeText(context,"请重新安装手Q4.0以上版本", Toast.LENGTH_SHORT).show();
						break;
					}
					case 1001: {
						isLogined = false;
						Toast.makeText(context, "用户取消手Q登录授权", Toast.LENGTH_SHORT).show();
						break;
					}
					case 1000:
					case 1002:
					case 1003: {
						isLogined = false;
						Toast.makeText(context, "网络错误，请尝试重新授权登录", Toast.LENGTH_SHORT).show();
						break;
					}
					case -3: {
						isLogined = false;
						Toast.makeText(context, "账号不在白名单", Toast.LENGTH_SHORT).show();
						break;
					}
					default:
						isLogined = false;
					}
				} else if(lr.platform == EPlatform.ePlatform_Weixin.val()) {
					switch(lr.flag) {
					case 0: {
						openid = lr.open_id;
						pf = lr.pf;
						pfKey = lr.pf_key;
						sessionType = "wc_actoken";
						sessionId = "hy_gameid";

						for (TokenRet tr : lr.token) {
							switch (tr.type) {
							case 3: // 微信 access token
								access_token = tr.value;
								userKey = tr.value;
								paytoken = "";
								WGPlatform.WGQueryWXMyInfo();
								break;
							case 5: // 微信 refresh token
								refresh_token = tr.value;
								break;
							}
						}
					}
					break;
					case 2002:
					case 2003: {
						isLogined = false;
						Toast.makeText(context, "用户取消微信授权登录", Toast.LENGTH_SHORT).show();
						break;
					}
					case 2001: {
						isLogined = false;
						Toast.makeText(context, "请重新安装微信最新版本", Toast.LENGTH_SHORT).show();
						break;
					}
					case 2005:
					case 2006:
					case 2007:
					case 2008: {
						isLogined = false;
						break;
					}
					case -1:
					case 2004: {
						isLogined = false;
						Toast.makeText(context, "网络错误，请尝试重新授权登录", Toast.LENGTH_SHORT).show();
						break;
					}
					}
				}
			}

			@Override
			public String OnCrashExtMessageNotify() {
				// 游戏在闪退的时候回调的消息
				return null;
			}

		});

		// Single zone: zoneId is "1" for every balance, spend and top-up request.
		zoneId = "1";

		//实例化米大师 UnipayPlugAPI
		unipayAPI = new UnipayPlugAPI(activity);
		// Picks the mpay signing secret: appkey for a test URL, otherwise privatestr, or a
		// built-in value when privatestr is empty.
		if (msdkpay_base_url.contains("test")) {
			midashiSignKey = platformInfo.appkey;
		} else {
			if (platformInfo.privatestr.isEmpty()) {
				midashiSignKey="MIDAS_SIGN_KEY_PLACEHOLDER";
			}else{
				midashiSignKey = platformInfo.privatestr;
			}
		}

		unipayAPI.setLogEnable(true);//打开LOG开关
		unipayAPI.setOfferId(platformInfo.appID);
	}
	private UnipayPlugAPI unipayAPI;
	/**
	 * Result of the unipay top-up. Only resultCode 0 together with payState 0 continues to the
	 * spend step through MSG_PayResult_S; anything else shows a failure toast through
	 * MSG_PayResult_F.
	 */
	IUnipayServiceCallBackPro.Stub unipayStubCallBack = new IUnipayServiceCallBackPro.Stub() {
		@Override
		public void UnipayNeedLogin() throws RemoteException {
			Log.i("UnipayPlugAPI", "UnipayNeedLogin");
			Toast.makeText(context, "充值失败，需要重新登录游戏账号",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void UnipayCallBack(UnipayResponse response) throws RemoteException {
			int resultCode = response.resultCode;
			if (resultCode == 0 && response.payState == 0) {
				mHandler.sendEmptyMessage(MSG_PayResult_S);

			} else {
				mHandler.sendEmptyMessage(MSG_PayResult_F);
			}
		}
	};
}
