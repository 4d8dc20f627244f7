/*
 * Abstract base for activation progress callbacks that need a Context; subclasses must assign the
 * protected context field themselves.
 */
package com.drasanor;

import android.content.Context;

import com.drasanor.data.ActivateProgressInvokeSimple;

/**
 * 类APPActivateProgressInvokeSimple.java的实现描述：持有 Context 的激活进度信息接口的简单实现,不可以直接使用,需要继承本类,在子类中设置 Context,提供应用中使用的实例
 */
public abstract class APPActivateProgressInvokeSimple extends
		ActivateProgressInvokeSimple {

	protected Context context;

}
