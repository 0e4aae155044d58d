/* Stand-in for the AppChina account SDK (a sign-in service, not available here). */
package com.appchina.usersdk;

public interface AccountCenterListener {
	void onLogout();
}
