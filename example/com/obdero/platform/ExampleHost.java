/*
 * Drives the platform the way a game activity would. It builds an activity under Robolectric and
 * takes PlatformMgr through init and start-up. It then sends each engine call from the "calls"
 * property, printing each result and any new toast, and finishes with pause, stop and destroy.
 */
package com.obdero.platform;

import android.app.Activity;
import android.os.Looper;

import com.obdero.platform.api.PlatformMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: a game activity that loads the platform, and the engine's
 * calls given in the setting "calls", e.g:
 * -Dcalls="Login;Pay:TotalMoney=6&GoodsName=Gems&PayDescription=gems;Exit"
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	@Test
	public void run() {
		// Sends Robolectric log output to standard out, so platform logs appear beside the printed
		// results.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlatformMgr mgr = PlatformMgr.getInstance();
		mgr.init(activity);
		mgr.onCreate(null);
		mgr.onStart();
		mgr.onResume();
		// Runs main-looper work due within three seconds. This includes the splash end the tests
		// expect 2500 ms after init, so it has run before any call is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		for (String call : System.getProperty("calls", "").split(";")) {
			if (call.length() == 0)
				continue;
			// A call with no colon, such as "Login", gives action "Login" and empty params.
			// "Pay:TotalMoney=6&..." splits at the first colon into "Pay" and the rest.
			int i = call.indexOf(':');
			String action = i < 0 ? call : call.substring(0, i);
			String params = i < 0 ? "" : call.substring(i + 1);
			// The count is taken first, so a toast is printed only if this call showed a new one.
			int toasts = ShadowToast.shownToastCount();
			String result = PlatformMgr.call(action, params);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(action + " [" + params + "] -> " + result + ", toast: "
					+ (ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : "none"));
		}

		mgr.onPause();
		mgr.onStop();
		mgr.onDestroy();
	}
}
