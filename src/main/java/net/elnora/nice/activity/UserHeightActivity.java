/*
 * Edits height under the key height, with a decimal number keyboard and the hint 身高(cm) in place
 * of the default hint.
 */
package net.elnora.nice.activity;

import android.text.InputType;

import net.elnora.nice.bean.NiceUserInfo;

/**
 * 修改身高
 */
public class UserHeightActivity extends UserInfoEditActivity {

	@Override
	protected String getTitleText() {
		return "身高";
	}

	@Override
	protected String getKey() {
		return "height";
	}

	@Override
	protected String getValue(NiceUserInfo info) {
		return info.getHeight();
	}

	@Override
	protected void setValue(NiceUserInfo info, String value) {
		info.setHeight(value);
	}

	@Override
	protected int getInputType() {
		// The number class plus the decimal flag allows values such as 172.5.
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}

	@Override
	protected String getHintText() {
		return "身高(cm)";
	}
}
