/* Stand-in for the game engine's native side (not available here): receives PlatformMgr.nativeCall under Robolectric. */
package com.obdero.platform.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(value = PlatformMgr.class, isInAndroidSdk = false)
public class ShadowEngine {
	/** Each call as the engine received it, e.g: LoginResult(Uid=10086). */
	public static final List<String> mCalls = new ArrayList<String>();

	@Implementation
	protected static String nativeCall(String action, String params) {
		String call = action + "(" + params + ")";
		System.out.println("engine <- " + call);
		mCalls.add(call);
		return PlatformMgr.CALL_RESULT_SUCCESS;
	}
}
