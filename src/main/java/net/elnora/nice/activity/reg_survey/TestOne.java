/*
 * Opens the survey by resetting GlobalParams and asking one two-option question; the second option
 * reveals other_ll with four text fields for phone, weight, height and age. The next button
 * requires an option. For the second option it also requires all four fields and a phone number
 * accepted by StringUtil.isMobileNO before it stores them and opens TestTwo. The back key is
 * blocked with a toast.
 */
package net.elnora.nice.activity.reg_survey;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;
import net.elnora.nice.utils.StringUtil;

public class TestOne extends BaseActivity implements OnClickListener {
	private RadioGroup title_1;
	private RadioButton title_1_1, title_1_2;
	private EditText title_1_3, title_1_4, title_1_5, title_1_6;
	private Button right_tv;
	private LinearLayout other_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_1);
		// Runs on every creation of this screen, before any listener can write, so answers from an
		// earlier pass are dropped.
		GlobalParams.clear();
		init();
		setListener();
	}

	private void init() {
		right_tv = (Button) findViewById(R.id.right_tv);
		title_1 = (RadioGroup) findViewById(R.id.title_1);
		title_1_1 = (RadioButton) findViewById(R.id.title_1_1);
		title_1_2 = (RadioButton) findViewById(R.id.title_1_2);
		other_ll = (LinearLayout) findViewById(R.id.other_ll);
		title_1_3 = (EditText) findViewById(R.id.title_1_3);
		title_1_4 = (EditText) findViewById(R.id.title_1_4);
		title_1_5 = (EditText) findViewById(R.id.title_1_5);
		title_1_6 = (EditText) findViewById(R.id.title_1_6);
	}

	private void setListener() {
		right_tv.setOnClickListener(this);
		title_1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.title_1_1:
					hideKeyBoard();
					GlobalParams.title_1_1 = 1;
					GlobalParams.title_1_2 = 0;
					// The first option hides the extra fields; their text stays in the EditTexts
					// but is not read unless the second option is checked.
					other_ll.setVisibility(View.GONE);
					break;
				case R.id.title_1_2:
					other_ll.setVisibility(View.VISIBLE);
					GlobalParams.title_1_1 = 0;
					GlobalParams.title_1_2 = 1;
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		hideKeyBoard();
		switch (v.getId()) {
		case R.id.right_tv:
			if (title_1_1.isChecked() || title_1_2.isChecked()) {
				if (title_1_1.isChecked()) {
					hideKeyBoard();
				}
				if (title_1_2.isChecked()) {
					String otherTel = title_1_3.getText().toString().trim();
					String otherWeight = title_1_4.getText().toString().trim();
					String otherHeight = title_1_5.getText().toString().trim();
					String otherAge = title_1_6.getText().toString().trim();
					// Values are trimmed first, so a field holding only spaces counts as empty;
					// any empty field stops here with nothing stored.
					if (TextUtils.isEmpty(otherTel)
							|| TextUtils.isEmpty(otherHeight)
							|| TextUtils.isEmpty(otherWeight)
							|| TextUtils.isEmpty(otherAge)) {
						Toast.makeText(TestOne.this, "请填写完整的信息",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The four values are written together and only after the phone check passes,
					// so a rejected number leaves the earlier stored values untouched.
					if (!StringUtil.isMobileNO(otherTel)) {
						Toast.makeText(TestOne.this, "请输入正确的手机号",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						GlobalParams.title_1_3 = otherTel;
						GlobalParams.title_1_4 = otherWeight;
						GlobalParams.title_1_5 = otherHeight;
						GlobalParams.title_1_6 = otherAge;
					}
				}
				startActivity(new Intent(this, TestTwo.class));
			}else {
				Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * super is not called, so the back key never closes this first screen; the only way on is the
	 * next button.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(TestOne.this, "亲，麻烦花两分钟完成这一个小调查哦...",
				Toast.LENGTH_LONG).show();
	}
}
