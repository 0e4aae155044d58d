/* Stand-in for the AppChina account SDK (a sign-in service, not available here). */
package com.appchina.usersdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appchina.model.LoginErrorMsg;

public class AccountManager {
	private static final String TAG = "AccountManager";

	private static Account mCurrentUser;

	/** The account centre's listener while it is open, else null. */
	public static AccountCenterListener mAccountCenter;

	public static void openYYHSplash(Activity activity, int orientation, long duration, final SplashListener listener) {
		Log.d(TAG, "splash open");
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onAnimOver();
			}
		}, duration);
	}

	/**
	 * The login page: the person signs in with the user id given in the
	 * setting appchina.userId, or closes the page when there is none.
	 */
	public static void openYYHLoginActivity(Activity activity, int orientation, CallBackListener listener) {
		Activity page = new Activity();
		String userId = System.getProperty("appchina.userId", "");
		if (userId.length() == 0) {
			LoginErrorMsg msg = new LoginErrorMsg();
			msg.status = 100;
			listener.onLoginError(page, msg);
			return;
		}
		Account account = new Account();
		account.userId = Long.parseLong(userId);
		mCurrentUser = account;
		listener.onLoginSuccess(page, account);
	}

	public static Account getCurrentUser() {
		return mCurrentUser;
	}

	public static void openYYHAccountCenter(Activity activity, int orientation, boolean logout, AccountCenterListener listener) {
		Log.d(TAG, "account centre open");
		mAccountCenter = listener;
	}

	/** The person taps logout in the open account centre. */
	public static void tapAccountCenterLogout() {
		logout(mAccountCenter);
		mAccountCenter = null;
	}

	static void logout(AccountCenterListener listener) {
		mCurrentUser = null;
		listener.onLogout();
	}
}
