/*
 * Edits the phone number under the server key telephone, with a phone keyboard and the base
 * class's default hint 请填写手机号.
 */
package net.elnora.nice.activity;

import android.text.InputType;

import net.elnora.nice.bean.NiceUserInfo;

/**
 * 修改手机号
 */
public class UserTelephoneActivity extends UserInfoEditActivity {

	@Override
	protected String getTitleText() {
		return "手机号";
	}

	@Override
	protected String getKey() {
		return "telephone";
	}

	@Override
	protected String getValue(NiceUserInfo info) {
		return info.getTelephone();
	}

	@Override
	protected void setValue(NiceUserInfo info, String value) {
		info.setTelephone(value);
	}

	@Override
	protected int getInputType() {
		// Only the keyboard changes; any text is still accepted.
		return InputType.TYPE_CLASS_PHONE;
	}
}
