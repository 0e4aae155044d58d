package com.obdero.platform.api;

/**
 * Only onExit returns a value; the tests see login and logout reach the engine as calls such as
 * LoginResult.
 */
public interface User {
	void onLogin();

	void onLogout();

	void onSwitchAccount();

	void onUserCenter();

	/**
	 * @return the exit result, sent back as "Result=<value>"
	 */
	int onExit();
}
