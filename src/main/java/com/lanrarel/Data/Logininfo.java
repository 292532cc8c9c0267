/*
 * Holds a username, password and cookie as read from the login table by LocalData; the values are
 * set only by the constructor.
 */
package com.lanrarel.Data;

public class Logininfo {
	private String strUsername = null;
	private String strPassword = null;
	private String strCookie = null;

	public Logininfo(String Username, String Password, String Cookie) {
		this.strUsername = Username;
		this.strPassword = Password;
		this.strCookie = Cookie;
	}

	public String getUsername() {
		return strUsername;
	}

	public String getCookie() {
		return strCookie;
	}

	public String getPassword() {
		return strPassword;
	}
	
}
