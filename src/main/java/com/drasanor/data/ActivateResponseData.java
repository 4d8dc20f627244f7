/*
 * Holds the error code and message returned by an activation exchange, both fixed at construction;
 * the code 3 is given the name ERRORNO3.
 */
package com.drasanor.data;

/**
 * 类ActivateResponseData.java的实现描述：激活交互返回的数据
 */
public class ActivateResponseData {

	/**
	 * 错误码3：激活信息已返回
	 */
	public static final int ERRORNO3 = 3;

	/**
	 * 错误码
	 */
	private final int error;

	/**
	 * 错误信息
	 */
	private final String errormsg;

	public ActivateResponseData(int error, String errormsg) {
		this.error = error;
		this.errormsg = errormsg;
	}

	public int getError() {
		return error;
	}

	public String getErrormsg() {
		return errormsg;
	}
}
