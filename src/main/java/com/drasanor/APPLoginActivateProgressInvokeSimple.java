/*
 * On a login-related activation success, parses the response message as a long and stores that
 * number via AppActivateTool, using the inherited context; error responses are ignored.
 */
package com.drasanor;

import android.content.Context;

import com.drasanor.data.ActivateResponseData;

/**
 * 类APPLoginActivateProgressInvokeSimple.java的实现描述：登录相关业务接口的报告信息接口的简单实现
 */
public class APPLoginActivateProgressInvokeSimple extends
		APPActivateProgressInvokeSimple {

	public APPLoginActivateProgressInvokeSimple(Context context) {
		this.context = context;
	}

	@Override
	public void successInvoke(ActivateResponseData mActivateResponseData) {
		try {
			// For example, "1700" stores 1700. A null or non-numeric message throws and is
			// swallowed, so storeData is not called.
			long t1 = Long.parseLong(mActivateResponseData.getErrormsg());
			AppActivateTool.storeData(context, t1);
		} catch (Exception e) {

		}
	}

	@Override
	public void errorInvoke(ActivateResponseData mActivateResponseData) {

	}
}
