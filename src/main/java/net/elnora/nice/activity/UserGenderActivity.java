/*
 * Edits gender with a radio group in place of the shared text field; the checked button's label is
 * sent under the key gender.
 */
package net.elnora.nice.activity;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;

/**
 * 修改性别: 男 or 女.
 */
public class UserGenderActivity extends UserInfoEditActivity {

	private RadioGroup rgSex;

	@Override
	protected int getLayoutId() {
		return R.layout.user_gender;
	}

	/**
	 * Replaces the base setup, so etValue is never set; a button is preselected only when the
	 * stored gender is exactly 男 or 女.
	 */
	@Override
	protected void initView() {
		rgSex = (RadioGroup) findViewById(R.id.radioGroup_sex);
		String gender = getValue(NiceUserInfo.getInstance());
		if ("男".equals(gender)) {
			rgSex.check(R.id.radio_man);
		} else if ("女".equals(gender)) {
			rgSex.check(R.id.radio_lady);
		}
	}

	@Override
	protected String getInput() {
		// -1 means no button is checked; the empty string then triggers the base class's
		// empty-value toast.
		int checked = rgSex.getCheckedRadioButtonId();
		return checked == -1 ? "" : ((RadioButton) findViewById(checked)).getText().toString();
	}

	@Override
	protected String getTitleText() {
		return "性别";
	}

	@Override
	protected String getKey() {
		return "gender";
	}

	@Override
	protected String getValue(NiceUserInfo info) {
		return info.getGender();
	}

	@Override
	protected void setValue(NiceUserInfo info, String value) {
		info.setGender(value);
	}
}
