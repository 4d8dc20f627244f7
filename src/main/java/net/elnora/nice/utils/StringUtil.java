package net.elnora.nice.utils;

public class StringUtil {

	/**
	 * A mainland mobile number: 11 digits starting with 13, 14, 15, 17 or 18.
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit: "13812345678" passes, "+8613812345678" and "138
		// 1234 5678" do not.
		return mobiles != null && mobiles.matches("1[34578]\\d{9}");
	}
}
