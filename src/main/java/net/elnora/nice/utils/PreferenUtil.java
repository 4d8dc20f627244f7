/*
 * Reads and writes the user name and password in the private "nice" preferences file. Each getter
 * returns "" when nothing has been saved.
 */
package net.elnora.nice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved login name and password.
 */
public class PreferenUtil {

	private static final String FILE = "nice";
	private final SharedPreferences sp;

	public PreferenUtil(Context context) {
		sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public String getUserName() {
		return sp.getString("user_name", "");
	}

	public void setUserName(String name) {
		// commit writes to disk before returning, so a later read sees the new name.
		sp.edit().putString("user_name", name).commit();
	}

	public String getUserPwd() {
		return sp.getString("user_pwd", "");
	}

	public void setUserPwd(String pwd) {
		sp.edit().putString("user_pwd", pwd).commit();
	}
}
