package com.drasanor.data;

/**
 * 类ActivateDataAdapter.java的实现描述：激活接口参数信息接口
 */
public interface ActivateDataAdapter {

	/**
	 * 返回当前次交互接口路径
	 * 
	 * @return
	 */
	public String generateUrl();

	/**
	 * 返回当前次交互参数信息
	 * 
	 * @return
	 */
	public String generatePostData();

}
