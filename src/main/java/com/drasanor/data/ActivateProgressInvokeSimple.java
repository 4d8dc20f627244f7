/*
 * Base progress callback whose activateBef always returns true, so subclasses implement only the
 * success and error callbacks.
 */
package com.drasanor.data;

/**
 * 类ActivateProgressInvokeSimple.java的实现描述：激活接口报告信息接口的简单实现
 */
public abstract class ActivateProgressInvokeSimple implements
		ActivateProgressInvoke {

	/**
	 * 开始执行当前激活行为前的控制方法(始终继续执行)
	 */
	@Override
	public boolean activateBef() {
		return true;
	}

}
