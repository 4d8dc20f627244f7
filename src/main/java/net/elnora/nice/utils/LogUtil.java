package net.elnora.nice.utils;

import net.elnora.nice.BuildConfig;
import android.util.Log;

/**
 * Log calls of the app; info and debug are written only in a debug build.
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		// BuildConfig.DEBUG is a compile-time constant, so a release build leaves these calls out.
		if (BuildConfig.DEBUG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		// String.valueOf lets a null message be logged as "null".
		Log.e(tag, String.valueOf(msg));
	}
}
