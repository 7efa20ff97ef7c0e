/*
 * Stand-in for the maker's controller library (com.ctc.webbean.controller.UserLogin), written
 * from the project's callers: only the members they call.
 */
package com.ctc.webbean.controller;

/**
 * The credentials the applet was started with. They are offered to every controller host.
 */
public class UserLogin {
	String user;
	String password;

	public UserLogin(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * The credentials for host, or null when none were given.
	 */
	public Object getUserLogin(String host) {
		if (user == null || user.length() == 0)
			return null;
		return new String[] { user, password == null ? "" : password };
	}

	public String getUserID(Object info) {
		return ((String[]) info)[0];
	}

	public String getUserPassword(Object info) {
		return ((String[]) info)[1];
	}
}
