package net.elnora.nice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Today as the date pickers write it, e.g. "2014-7-5".
	 */
	public static String getCurrentDate() {
		// Month and day are not padded: 5 July 2014 is "2014-7-5", not "2014-07-05". Parse it with
		// the same pattern.
		return new SimpleDateFormat("yyyy-M-d", Locale.CHINA).format(new Date());
	}
}
