/*
 * Saves an activation value as the long "activate_data" in the app-private "activate" preferences;
 * commit writes it before the method returns.
 */
package com.drasanor;

import android.content.Context;

/**
 * 类AppActivateTool.java的实现描述：在应用的配置中保存激活信息
 */
public class AppActivateTool {

	/**
	 * 保存激活信息
	 * 
	 * @param context
	 * @param data
	 *            激活值
	 */
	public static void storeData(Context context, long data) {
		context.getSharedPreferences("activate", Context.MODE_PRIVATE).edit()
				.putLong("activate_data", data).commit();
	}
}
