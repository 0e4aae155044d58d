/* Stand-in for the AppChina account SDK (a sign-in service, not available here). */
package com.appchina.model;

public class LoginErrorMsg extends ErrorMsg {
}
