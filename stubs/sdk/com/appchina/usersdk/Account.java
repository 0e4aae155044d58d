/* Stand-in for the AppChina account SDK (a sign-in service, not available here). */
package com.appchina.usersdk;

public class Account {
	public long userId;
	public int accountType;
}
