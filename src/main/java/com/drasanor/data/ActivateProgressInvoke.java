package com.drasanor.data;

/**
 * 类ActivateProgressInvoke.java的实现描述：激活过程中状态信息反馈接口
 */
public interface ActivateProgressInvoke {

	/**
	 * 当前激活交互桥接类成功执行完成后的报告接口
	 * 
	 * @param mActivateResponseData
	 *            返回的数据
	 */
	public void successInvoke(ActivateResponseData mActivateResponseData);

	/**
	 * 当前激活交互桥接类执行错误后的报告接口
	 * 
	 * @param mActivateResponseData
	 *            返回的数据
	 */
	public void errorInvoke(ActivateResponseData mActivateResponseData);

	/**
	 * 在执行任何操作之前执行需要该方法，以便更好的控制激活流程
	 * 
	 * @return true继续执行，false终止发送
	 */
	public boolean activateBef();
}
