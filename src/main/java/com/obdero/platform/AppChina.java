/*
 * Adapts the AppChina account SDK and the IAppPay payment SDK to the Module, User and Pay
 * contracts that PlatformMgr dispatches to. init sets up payment, schedules a splash on the main
 * thread and loads parallel price and pay-code tables from resources. Login, account switching and
 * the user center go through AccountManager, and each login or logout is reported back through
 * PlatformMgr.callLoginResult and callLogoutResult. The user id and the toolbar are static, so
 * every instance shares them. onBuy proceeds only while a user id is held.
 */
package com.obdero.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.appchina.model.ErrorMsg;
import com.appchina.model.LoginErrorMsg;
import com.appchina.usersdk.Account;
import com.appchina.usersdk.AccountCenterListener;
import com.appchina.usersdk.AccountManager;
import com.appchina.usersdk.CallBackListener;
import com.appchina.usersdk.SplashListener;
import com.appchina.usersdk.YYHToolBar;
import com.obdero.platform.api.Module;
import com.obdero.platform.api.Pay;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.platform.api.Request;
import com.obdero.platform.api.User;
import com.obdero.platform.api.Util;
import com.iapppay.mpay.ifmgr.IPayResultCallback;
import com.iapppay.mpay.ifmgr.SDKApi;
import com.iapppay.mpay.tools.PayRequest;

import java.util.Map;

public class AppChina extends Module implements User, Pay {
	private static final String TAG = "PlatformAPPChina";

	/**
	 * Logged-in user id as text; null means logged out. onLoginSuccess sets it, and the two logout
	 * callbacks and onSwitchAccount clear it. onLogin, onBuy, onUserCenter and doNativeLogin all
	 * test it.
	 */
	private static String mUid = null;

	/**
	 * The payment app id and key are assigned in init. The key signs the request in onBuy and
	 * checks the signature in the pay result, so init must run before onBuy.
	 */
	private static String YYH_PAY_APP_ID = "";

	private static String YYH_PAY_APP_KEY = "";
	/**
	 * One toolbar shared by all instances. showBar creates it on first use, and onSwitchAccount
	 * discards it so that the next login builds a new one.
	 */
	private static YYHToolBar mBar = null;

	/**
	 * Index-matched with mPrices: the pay code at index i belongs to the price at index i. The two
	 * resource arrays must keep the same order, and this one must be at least as long.
	 */
	private String[] mIapCode;
	private int[] mPrices;
	/**
	 * Static, so the splash is shown once per process. onExit sets it back to true, so the next
	 * init shows the splash again.
	 */
	private static boolean isFirst = true;

	public static Module getModule() {
		return new AppChina();
	}

	@Override
	public void init(Activity activity) {
		super.init(activity);

		// init IAppPay
		YYH_PAY_APP_ID = "YOUR_APP_ID";

		YYH_PAY_APP_KEY = "YOUR_APP_KEY";

		// The SDK is given the id assigned just above, which is why that assignment comes first.
		SDKApi.init(mActivity, 0, YYH_PAY_APP_ID);
		
		Log.d(TAG, "isFirst = " + isFirst);
		if (isFirst) {
			isFirst = false;
			// The splash is posted to the main looper with a 1000 ms delay. It therefore runs on
			// the UI thread after init returns, whatever thread init was called on.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// 展示闪屏
					AccountManager.openYYHSplash(mActivity, 0, 1500L,
							new SplashListener() {

								@Override
								public void onAnimOver() {
									// 闪屏完毕之后回调
									Log.d(TAG, "AppChina---onAnimOver---");
								}
							});
				}
			}, 1000);
		}

		// These are reloaded on every init regardless of isFirst, because they are per-instance
		// fields.
		mPrices = activity.getResources().getIntArray(R.array.iap_prices);
		mIapCode = activity.getResources().getStringArray(R.array.iap_codes);
	}

	/**
	 * Its logout callback clears mUid and reports logout to PlatformMgr, the same as the callback
	 * in onUserCenter.
	 */
	private void showBar() {
		if (mBar == null) {
			mBar = new YYHToolBar(mActivity, 2, 1, 0, true,
					new AccountCenterListener() {// 点击注销登录之后回调
						@Override
						public void onLogout() {
							mUid = null;
							PlatformMgr.callLogoutResult();
						}

					});
		}
		mBar.show();
	}

	// ------------------------user interface------------------------
	@Override
	public void onLogin() {
		Log.d(TAG, "onLogin");
		// When an id is already held, the login screen is skipped: the id is reported again and
		// the toolbar is shown.
		if (mUid != null) // account already login
		{
			doNativeLogin();
			showBar();
		} else {
			// Goes through runOnUiThread so that the login activity starts on the UI thread
			// whichever thread called onLogin.
			mActivity.runOnUiThread(new Runnable() {

						public void run() {
							AccountManager.openYYHLoginActivity(mActivity,
									0,
									new CallBackListener() {
										
										@Override
										public void onLoginSuccess(Activity activity,
												Account yyhaccount) {
											// The id is stored before doNativeLogin runs, because
											// doNativeLogin reads mUid; with the order reversed,
											// nothing would be reported.
											mUid = String.valueOf(yyhaccount.userId);
											Log.d(TAG, "yyhaccount userId = "
													+ yyhaccount.userId);
											Log.d(TAG, "yyhaccount mUid = "
													+ mUid);
											Log.d(TAG,
													"yyhaccount accountType = "
															+ yyhaccount.accountType);
											doNativeLogin();
											Toast.makeText(mActivity, "登录成功",
													Toast.LENGTH_SHORT).show();
											// Closes the SDK's login activity passed to this
											// callback, not mActivity.
											activity.finish();
											showBar();
										}
										
										@Override
										public void onLoginError(Activity activity,
												LoginErrorMsg errorMsg) {
											// Only status 100 closes the login activity. Statuses
											// 201 and 202, logged as an empty app_id and app_key,
											// show a failure toast but leave the activity open,
											// and any other status does nothing.
											if (errorMsg.status == 100) {
												Toast.makeText(mActivity, "取消登录",
														Toast.LENGTH_SHORT).show();
												activity.finish();
											}
											if (errorMsg.status == 201) {
												Toast.makeText(mActivity,
														"登录失败", Toast.LENGTH_SHORT)
														.show();
												Log.d(TAG, "201 app_id为空");
											}
											if (errorMsg.status == 202) {
												Toast.makeText(mActivity,
														"登录失败", Toast.LENGTH_SHORT)
														.show();
												Log.d(TAG, "202 app_key为空");
											}
										}
										
										@Override
										public void onError(Activity activity,
												ErrorMsg errorMsg) {
											Log.d(TAG, "sdk内部异常");
											Toast.makeText(mActivity, "登录失败",
													Toast.LENGTH_SHORT).show();
										}
									});
						}
					});
		}
	}

	@Override
	public void onLogout() {

	}

	@Override
	public void onSwitchAccount() {
		Log.d(TAG, "onSwitchAccount");
		// Dropping the id and the toolbar before calling onLogin forces the login screen to open
		// rather than re-reporting the old id. No logout result is sent to PlatformMgr here.
		if (mUid != null) {
			mUid = null;
			if (mBar != null) {
				mBar.hide();
			}
			mBar = null;
		}
		onLogin();
	}

	@Override
	public void onBuy(Request req) {
		Map<String, String> buyInfoMap = req.mReq;
		for (String key : buyInfoMap.keySet()) {
			Log.d(TAG, "[" + key + "]:" + buyInfoMap.get(key));
		}
		// TotalMoney must parse as an int, since parseInt runs on it below. It both selects the
		// pay code and sets the price.
		String totalMoney = buyInfoMap.get("TotalMoney");
		String roleId = buyInfoMap.get("RoleId");
		String goodsName = buyInfoMap.get("GoodsName");
		String goodsCount = buyInfoMap.get("GoodsCount");
		String goodsId = buyInfoMap.get("GoodsId");
		String payDescription = buyInfoMap.get("PayDescription");
		String productId = buyInfoMap.get("ProductId");
		// Without a logged-in id the purchase is dropped, with no toast and no callback.
		if (mUid != null) // account already login
		{
			int money = Integer.parseInt(totalMoney);
			String goodsPayCode = null;
			// Linear search for the first configured price equal to TotalMoney. For example, "6"
			// with mPrices {1, 6, 30} picks mIapCode[1]. If nothing matches, a not-configured
			// toast is shown and the method returns.
			for (int i = 0; i < mPrices.length; i++) {
				if (money == mPrices[i]) {
					goodsPayCode = mIapCode[i];
					break;
				}
			}

			if (goodsPayCode == null) {
				Util.showToast(mActivity, "该商品未配置");
				return;
			}

			// price in fen
			int price = Integer.parseInt(totalMoney) * 100;
			Log.d(TAG, "appchina waresid = " + goodsPayCode);
			// The order number is PayDescription, a dash, a random number in 0..9999999, then ";;"
			// and TotalMoney. Any value of 50 characters or more is cut to its first 49; a
			// 55-character value, for example, keeps 49.
			String exorderno = payDescription + "-"
					+ (int) (Math.random() * 10000000) + ";;" + totalMoney;
			if (exorderno.length() >= 50) {
				exorderno = exorderno.substring(0, 49);
			}
			final String paramUrl;
			PayRequest payRequest = new PayRequest();
			payRequest.addParam("quantity", 1);
			payRequest.addParam("appid", YYH_PAY_APP_ID);
			payRequest.addParam("waresid", goodsPayCode);
			payRequest.addParam("exorderno", exorderno);
			payRequest.addParam("price", price);
			payRequest.addParam("cpprivateinfo", payDescription);
			// The parameters are signed with the app key. The quantity is fixed at 1 whatever
			// GoodsCount says.
			paramUrl = payRequest
					.genSignedUrlParamString(YYH_PAY_APP_KEY);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SDKApi.startPay(mActivity, paramUrl,
							new IPayResultCallback() {
								@Override
								public void onPayResult(int resultCode,
										String signValue, String resultInfo) {

									Log.d(TAG, "resultCode " + resultCode
											+ " resultInfo:" + resultInfo);
									// Code 1001 is treated as paid and its signature is checked
									// against the app key, 1003 as cancelled, and every other code
									// as failed. The outcome is only shown as a toast; nothing is
									// reported to PlatformMgr.
									if (1001 == resultCode) {
										Log.e(TAG, "signValue = " + signValue);
										if (signValue == null) {
											Log.e(TAG, "signValue is null ");
											Toast.makeText(mActivity, "没有签名值",
													Toast.LENGTH_SHORT).show();
										}
										Log.e(TAG, signValue + " ");
										boolean flag = PayRequest.isLegalSign(
												signValue, YYH_PAY_APP_KEY);
										if (flag) {
											Log.e(TAG, "islegalsign: true");
											Toast.makeText(mActivity, "支付成功",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(mActivity,
													"支付成功，但是验证签名失败",
													Toast.LENGTH_SHORT).show();
										}

									} else if (1003 == resultCode) {
										Toast.makeText(mActivity, "取消支付",
												Toast.LENGTH_SHORT).show();
										Log.e(TAG, "return cancel");
									} else {
										Toast.makeText(mActivity, "支付失败",
												Toast.LENGTH_SHORT).show();
										Log.e(TAG, "return Error");
									}
								}
							});
				}
			});
		}
	}

	@Override
	public void onUserCenter() {
		Log.d(TAG, "onUserCenter");
		// Both the SDK's current user and mUid must be set; otherwise only a please-log-in toast
		// appears.
		if( AccountManager.getCurrentUser() != null && mUid != null )
		{
			AccountManager.openYYHAccountCenter(mActivity,
				0, true, new AccountCenterListener() {
					public void onLogout() {// 注销登陆之后回调
						mUid = null;
						PlatformMgr.callLogoutResult();
					}

				});
		}
		else{
			Toast.makeText(mActivity, "请先登录帐号", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int onExit() {
		Log.d(TAG, "onExitApp");
		// Sets isFirst back so the next init shows the splash again. The returned 0 becomes
		// "Result=0" in PlatformMgr.callModule.
		isFirst = true;
		return 0;
	}

	/**
	 * Reports logout to PlatformMgr without clearing mUid.
	 */
	public static void doNativeLogout() {
		Log.d(TAG, "doNativeLogout");
		PlatformMgr.callLogoutResult();
	}

	public static void doNativeLogin() {

		Log.d(TAG, "doNativeLogin delayed mUid=" + mUid);
		// A null or empty id means nothing to report, so no login result is sent.
		if (mUid == null || (mUid.length() < 1))
			return;
		PlatformMgr.callLoginResult(mUid);
	}
}
