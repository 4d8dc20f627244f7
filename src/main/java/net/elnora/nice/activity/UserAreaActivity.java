/*
 * Fills UserInfoEditActivity's hooks for the area: the title, the key "area", and reading and
 * writing NiceUserInfo's area.
 */
package net.elnora.nice.activity;

import net.elnora.nice.bean.NiceUserInfo;

/**
 * 修改地区
 */
public class UserAreaActivity extends UserInfoEditActivity {

	@Override
	protected String getTitleText() {
		return "地区";
	}

	@Override
	protected String getKey() {
		return "area";
	}

	@Override
	protected String getValue(NiceUserInfo info) {
		return info.getArea();
	}

	@Override
	protected void setValue(NiceUserInfo info, String value) {
		info.setArea(value);
	}
}
