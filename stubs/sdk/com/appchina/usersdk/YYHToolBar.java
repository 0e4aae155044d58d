/* Stand-in for the AppChina account SDK (a sign-in service, not available here). */
package com.appchina.usersdk;

import android.app.Activity;

public class YYHToolBar {
	/** The toolbar on screen, where the person taps; null when none is shown. */
	public static YYHToolBar mShown;

	private AccountCenterListener mListener;

	public YYHToolBar(Activity activity, int position, int hideMode, int orientation, boolean drag, AccountCenterListener listener) {
		mListener = listener;
	}

	public void show() {
		mShown = this;
	}

	public void hide() {
		if (mShown == this)
			mShown = null;
	}

	/** The person taps logout on the toolbar. */
	public void tapLogout() {
		AccountManager.logout(mListener);
	}
}
