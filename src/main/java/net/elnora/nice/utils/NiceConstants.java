package net.elnora.nice.utils;

import java.util.HashMap;

public class NiceConstants {

	/** the version check has run in this process */
	public static boolean isChecked;
	/** a version check is under way */
	public static boolean isChkingAppVersion;
	/** the answers of the course form */
	public static HashMap<String, Object> chooseCourse = new HashMap<String, Object>();
}
