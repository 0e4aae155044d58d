/*
 * Lists the activity callbacks a host forwards, plus init, which hands over the activity. Module
 * gives each an empty body, except init, which keeps the activity, so subclasses override only
 * what they need.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's life-cycle calls, forwarded to the platform.
 */
public interface LifeCircle {
	void init(Activity activity);

	void onCreate(Bundle savedInstanceValue);

	void onNewIntent(Intent intent);

	void onWindowFocusChanged(boolean hasFocus);

	void onPause();

	void onResume();

	void onStart();

	void onRestart();

	void onStop();

	void onSaveInstanceState(Bundle savedInstanceValue);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onDestroy();

	void onConfigurationChanged(Configuration newConfig);
}
