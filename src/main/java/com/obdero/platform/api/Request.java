package com.obdero.platform.api;

import java.util.Map;

/**
 * One call to a module: its name, the action and the parameters.
 */
public class Request {
	public String mModule;
	public String mAction;
	public Map<String, String> mReq;

	public Request(String module, String action, Map<String, String> req) {
		mModule = module;
		mAction = action;
		// The map is kept, not copied, so later changes by the caller show here.
		mReq = req;
	}
}
