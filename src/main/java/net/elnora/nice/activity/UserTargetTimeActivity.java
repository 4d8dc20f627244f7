/*
 * Edits the target time under the server key user_time, stored in NiceUserInfo's userTime, with a
 * date keyboard and a date-format hint.
 */
package net.elnora.nice.activity;

import android.text.InputType;

import net.elnora.nice.bean.NiceUserInfo;

/**
 * 修改目标时间
 */
public class UserTargetTimeActivity extends UserInfoEditActivity {

	@Override
	protected String getTitleText() {
		return "目标时间";
	}

	@Override
	protected String getKey() {
		return "user_time";
	}

	@Override
	protected String getValue(NiceUserInfo info) {
		return info.getUserTime();
	}

	@Override
	protected void setValue(NiceUserInfo info, String value) {
		info.setUserTime(value);
	}

	@Override
	protected int getInputType() {
		// Asks the keyboard for date entry; the text itself is sent unchecked.
		return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
	}

	@Override
	protected String getHintText() {
		return "目标时间(如2027-1-1)";
	}
}
