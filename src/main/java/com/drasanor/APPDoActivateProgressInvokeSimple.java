/*
 * Handles the response of an activation request. It stores the flag value 1 through
 * AppActivateTool only when the error code equals ERRORNO3 and the message parses as a long. Error
 * responses are ignored.
 */
package com.drasanor;

import android.content.Context;

import com.drasanor.data.ActivateProgressInvokeSimple;
import com.drasanor.data.ActivateResponseData;

/**
 * 类APPDoActivateProgressInvokeSimple.java的实现描述：执行激活相关业务的进度信息
 */
public class APPDoActivateProgressInvokeSimple extends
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
	public APPDoActivateProgressInvokeSimple(Context context) {
		this.context = context;
	}

	@Override
	public void successInvoke(ActivateResponseData mActivateResponseData) {
		if (mActivateResponseData.getError() == ActivateResponseData.ERRORNO3) {
			try {
				// 只有返回信息为数字时才保存激活标记
				Long.parseLong(mActivateResponseData.getErrormsg());
				AppActivateTool.storeData(context, 1L);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void errorInvoke(ActivateResponseData mActivateResponseData) {

	}

}
