/*
 * Builds the request sign from today's date and supplies the MD5-to-hex routine it uses.
 */
package net.elnora.nice.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The "sign" that every request carries: the MD5 of the day's date.
 */
public class MD5Utils {

	public static String getSign() {
		// The date uses the device's clock and time zone, so 5 July 2014 signs as the MD5 of
		// "20140705".
		return md5(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked so callers need no try block.
			throw new RuntimeException(e);
		}
	}
}
