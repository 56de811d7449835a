/*
 * Callback contract with two argument-free hooks, one for login and one for logout.
 */
package com.melvivik.mpzhy.net;

public interface LoginStatusListener {

	public void onLogin();

	public void onLogout();

}
