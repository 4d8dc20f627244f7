/*
 * Fills UserInfoEditActivity's hooks for the birthday: the title, the key "birthday", reading and
 * writing NiceUserInfo's birthday, a date keyboard and a hint.
 */
package net.elnora.nice.activity;

import android.text.InputType;

import net.elnora.nice.bean.NiceUserInfo;

/**
 * 修改生日
 */
public class UserBirthdayActivity extends UserInfoEditActivity {

	@Override
	protected String getTitleText() {
		return "生日";
	}

	@Override
	protected String getKey() {
		return "birthday";
	}

	@Override
	protected String getValue(NiceUserInfo info) {
		return info.getBirthday();
	}

	@Override
	protected void setValue(NiceUserInfo info, String value) {
		info.setBirthday(value);
	}

	@Override
	protected int getInputType() {
		// Asks the keyboard for date entry, matching the year-month-day form shown in the hint.
		return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
	}

	@Override
	protected String getHintText() {
		return "生日(如1990-5-1)";
	}
}
