/*
 * Edits weight under the key weight, with a decimal number keyboard and the hint 体重(kg) in place
 * of the default hint.
 */
package net.elnora.nice.activity;

import android.text.InputType;

import net.elnora.nice.bean.NiceUserInfo;

/**
 * 修改体重
 */
public class UserWeightActivity extends UserInfoEditActivity {

	@Override
	protected String getTitleText() {
		return "体重";
	}

	@Override
	protected String getKey() {
		return "weight";
	}

	@Override
	protected String getValue(NiceUserInfo info) {
		return info.getWeight();
	}

	@Override
	protected void setValue(NiceUserInfo info, String value) {
		info.setWeight(value);
	}

	@Override
	protected int getInputType() {
		// The decimal flag allows values such as 58.5.
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}

	@Override
	protected String getHintText() {
		return "体重(kg)";
	}
}
