// Stand-in for the Facebook SDK (a sign-in and Graph service that cannot be had here).
package com.facebook;

public class AccessToken {

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
