/*
 * Progress callback for the server-time query. It keeps a Context, but both callbacks do nothing
 * with the response. The inherited activateBef returns true.
 */
package com.drasanor;

import android.content.Context;

import com.drasanor.data.ActivateProgressInvokeSimple;
import com.drasanor.data.ActivateResponseData;

/**
 * 类APPStartActivateProgressInvokeSimple.java的实现描述：服务器时间查询进度信息报告接口的简单实现
 */
public class APPStartActivateProgressInvokeSimple extends
		ActivateProgressInvokeSimple {

	/**
	 * 当前 Context
	 */
	private Context context;

	/**
	 * 传递当前 Context
	 * 
	 * @param context
	 */
	public APPStartActivateProgressInvokeSimple(Context context) {
		this.context = context;
	}

	/**
	 * Both callbacks are empty, so the response is discarded whatever its error code or message.
	 */
	@Override
	public void successInvoke(ActivateResponseData mActivateResponseData) {

	}

	@Override
	public void errorInvoke(ActivateResponseData mActivateResponseData) {

	}

}
