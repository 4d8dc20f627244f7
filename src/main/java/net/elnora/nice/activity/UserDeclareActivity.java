/*
 * Binds the profile editor to the declaration field: title 瘦身宣言, server key declaration, and
 * NiceUserInfo's declaration as the value read and written.
 */
package net.elnora.nice.activity;

import net.elnora.nice.bean.NiceUserInfo;

/**
 * 修改瘦身宣言
 */
public class UserDeclareActivity extends UserInfoEditActivity {

	@Override
	protected String getTitleText() {
		return "瘦身宣言";
	}

	@Override
	protected String getKey() {
		return "declaration";
	}

	@Override
	protected String getValue(NiceUserInfo info) {
		return info.getDeclaration();
	}

	@Override
	protected void setValue(NiceUserInfo info, String value) {
		info.setDeclaration(value);
	}
}
