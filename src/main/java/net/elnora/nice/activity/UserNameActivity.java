/*
 * Binds the profile editor to the nickname: title 昵称, server key nickname, and NiceUserInfo's name
 * as the value read and written.
 */
package net.elnora.nice.activity;

import net.elnora.nice.bean.NiceUserInfo;

/**
 * 修改昵称
 */
public class UserNameActivity extends UserInfoEditActivity {

	@Override
	protected String getTitleText() {
		return "昵称";
	}

	@Override
	protected String getKey() {
		return "nickname";
	}

	@Override
	protected String getValue(NiceUserInfo info) {
		return info.getName();
	}

	@Override
	protected void setValue(NiceUserInfo info, String value) {
		info.setName(value);
	}
}
