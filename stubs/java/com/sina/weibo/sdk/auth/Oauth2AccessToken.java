// Stand-in for the Sina Weibo SDK: the access token of a Weibo sign-in. It keeps the user id,
// the token and the expiry time (ms since the epoch) it is given, and checks them.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String uid = "";
	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/**
	 * Reads "uid", "access_token" and "expires_in" (seconds from now) from a sign-in result. A
	 * missing or unreadable value stays empty (or 0), which makes the token invalid.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken result = new Oauth2AccessToken();
		if (values == null) {
			return result;
		}
		result.setUid(values.getString("uid"));
		result.setToken(values.getString("access_token"));
		long seconds = 0;
		String expiresIn = values.getString("expires_in");
		if (expiresIn != null) {
			try {
				seconds = Long.parseLong(expiresIn.trim());
			} catch (NumberFormatException e) {
				seconds = 0;
			}
		}
		if (seconds > 0) {
			result.setExpiresTime(System.currentTimeMillis() + seconds * 1000L);
		}
		return result;
	}

	/** True when there is a token and its expiry time has not passed. */
	public boolean isSessionValid() {
		return !token.isEmpty() && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid == null ? "" : uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
