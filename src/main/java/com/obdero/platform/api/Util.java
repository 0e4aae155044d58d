package com.obdero.platform.api;

import android.app.Activity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class Util {
	/**
	 * @param param
	 *            : key=value pairs joined by "&", e.g: Uid=1&Name=a
	 * @return the pairs as a map, empty for a null or empty param
	 */
	public static Map<String, String> getInfoMap(String param) {
		Map<String, String> map = new HashMap<String, String>();
		if (param == null || param.length() == 0)
			return map;

		// A pair with no '=' or an empty key ("=x") is skipped. Only the first '=' splits, so
		// "b=x=y" gives b to "x=y". A repeated key keeps its last value, and nothing is
		// URL-decoded.
		for (String pair : param.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return map;
	}

	public static void showToast(final Activity activity, final String text) {
		// On the UI thread this runs at once; from any other thread it is posted, so the toast may
		// appear after this returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
