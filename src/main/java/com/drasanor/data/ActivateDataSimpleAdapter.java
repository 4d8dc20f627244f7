/*
 * Base for requests without a body: generatePostData returns an empty string, so subclasses supply
 * only the URL.
 */
package com.drasanor.data;

/**
 * 类ActivateDataSimpleAdapter.java的实现描述：激活接口参数信息简单实现接口(用于不需要使用参数时的使用)
 */
public abstract class ActivateDataSimpleAdapter implements ActivateDataAdapter {

	@Override
	public String generatePostData() {
		return "";
	}

}
