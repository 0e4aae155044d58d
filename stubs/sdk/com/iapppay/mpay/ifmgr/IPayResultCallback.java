/* Stand-in for the IAppPay SDK (a billing service, not available here): orders are answered unpaid unless a test sets the answer. */
package com.iapppay.mpay.ifmgr;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
