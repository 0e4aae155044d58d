/* Stand-in for the IAppPay SDK (a billing service, not available here): orders are answered unpaid unless a test sets the answer. */
package com.iapppay.mpay.ifmgr;

import android.app.Activity;

public class SDKApi {
	public static final int RESULT_UNPAID = 1002;

	public static String mAppId;
	/** The signed order of the last payment. */
	public static String mLastOrder;

	private static int mNextCode = RESULT_UNPAID;
	private static String mNextSign;

	public static void init(Activity activity, int orientation, String appId) {
		mAppId = appId;
	}

	public static void startPay(Activity activity, String paramUrl, IPayResultCallback callback) {
		mLastOrder = paramUrl;
		int code = mNextCode;
		String sign = mNextSign;
		setNextAnswer(RESULT_UNPAID, null);
		callback.onPayResult(code, sign, code == RESULT_UNPAID ? "unpaid" : "");
	}

	/** For a test's own call: the answer of the next payment only. */
	public static void setNextAnswer(int code, String signValue) {
		mNextCode = code;
		mNextSign = signValue;
	}
}
