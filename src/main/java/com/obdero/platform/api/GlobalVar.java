/*
 * Holds one process-wide map of shared values keyed by a type string. A later add with the same
 * key replaces the value, and destroy empties the map.
 */
package com.obdero.platform.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared between the modules, kept by type.
 */
public class GlobalVar {
	private static GlobalVar mInstance;

	private Map<String, Object> mVars = new HashMap<String, Object>();

	public static GlobalVar getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalVar();
		}
		return mInstance;
	}

	public void add(String type, Object obj) {
		mVars.put(type, obj);
	}

	public Object get(String type) {
		return mVars.get(type);
	}

	public void destroy() {
		mVars.clear();
	}
}
