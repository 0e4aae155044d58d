package com.obdero.platform.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A provider module, loaded by PlatformMgr from its info, e.g:
 * "AppChina:User,Pay" (name, then its aliases).
 */
public abstract class Module implements LifeCircle {
	protected Activity mActivity;
	protected String mName;
	private List<String> mAliases = new ArrayList<String>();

	/**
	 * The part before the first ':', or the whole info when there is none: "AppChina:User,Pay"
	 * gives "AppChina".
	 */
	public static String getNameFromInfo(String info) {
		int i = info.indexOf(':');
		return i < 0 ? info : info.substring(0, i);
	}

	public void setModuleNameInfo(String info) {
		mName = getNameFromInfo(info);
		// Aliases from an earlier info are dropped, not merged.
		mAliases.clear();
		int i = info.indexOf(':');
		if (i >= 0) {
			// Empty entries are skipped, so "X:User,,Pay" gives User and Pay, and "X:" gives none.
			for (String alias : info.substring(i + 1).split(",")) {
				if (alias.length() > 0)
					mAliases.add(alias);
			}
		}
	}

	public boolean isName(String name) {
		// Exact and case-sensitive; a null name throws NullPointerException.
		return name.equals(mName);
	}

	public boolean hasAlias(String alias) {
		return mAliases.contains(alias);
	}

	/**
	 * @return true if the module wants to hear the action before the module
	 *         it is sent to
	 */
	public boolean isListenAction(String action) {
		// By default no action is listened to.
		return false;
	}

	/**
	 * Called for an action that the module handles neither as User, Pay nor
	 * by a method "onCall" + action.
	 */
	public String onCall(Request req) {
		// The default answer for an action the module does not know.
		return PlatformMgr.CALL_RESULT_FAIL;
	}

	@Override
	public void init(Activity activity) {
		// Overrides that do not call super leave mActivity null.
		mActivity = activity;
	}

	/**
	 * The life-cycle defaults do nothing, so subclasses override only what they need.
	 */
	@Override
	public void onCreate(Bundle savedInstanceValue) {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceValue) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
}
