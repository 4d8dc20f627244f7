/*
 * Shows two more single-choice questions of section five and stores each answer as a fixed label
 * string in GlobalParams.title_5_7 and title_5_8, not as flags. The next button checks the first
 * group, then the second, and opens TestSix only when both have a checked button.
 */
package net.elnora.nice.activity.reg_survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;

public class TestFiveAdd extends BaseActivity implements OnClickListener {
	private TextView left_tv;
	/**
	 * One group per question; the buttons are kept so onClick can check for an answer.
	 */
	private RadioGroup title_5_7, title_5_8;
	private RadioButton title_5_7_1, title_5_7_2, title_5_8_1, title_5_8_2,
			title_5_8_3;
	private Button right_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test5_2);
		init();
		setListener();
	}

	private void init() {
		left_tv = (TextView) findViewById(R.id.left_tv);
		title_5_7 = (RadioGroup) findViewById(R.id.title_5_7);
		title_5_7_1 = (RadioButton) findViewById(R.id.title_5_7_1);
		title_5_7_2 = (RadioButton) findViewById(R.id.title_5_7_2);
		title_5_8 = (RadioGroup) findViewById(R.id.title_5_8);
		title_5_8_1 = (RadioButton) findViewById(R.id.title_5_8_1);
		title_5_8_2 = (RadioButton) findViewById(R.id.title_5_8_2);
		title_5_8_3 = (RadioButton) findViewById(R.id.title_5_8_3);
		right_tv = (Button) findViewById(R.id.right_tv);
	}

	private void setListener() {
		left_tv.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		// Two options; each change overwrites title_5_7 with the label of the checked button.
		title_5_7.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.title_5_7_1:
					GlobalParams.title_5_7 = "还在使用";
					break;
				case R.id.title_5_7_2:
					GlobalParams.title_5_7 = "已经放弃";
					break;
				// Unknown ids, including -1 when the group is cleared, keep the last stored label.
				default:
					break;
				}
			}
		});
		// Three options, mapped the same way into title_5_8.
		title_5_8.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.title_5_8_1:
					GlobalParams.title_5_8 = "好";
					break;
				case R.id.title_5_8_2:
					GlobalParams.title_5_8 = "一般";
					break;
				case R.id.title_5_8_3:
					GlobalParams.title_5_8 = "不好";
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// Nested so that a missing first answer shows a long toast and a missing second answer
			// a short one; in either case nothing is started.
			if (title_5_7_1.isChecked() || title_5_7_2.isChecked()) {
				if (title_5_8_1.isChecked() || title_5_8_2.isChecked()
						|| title_5_8_3.isChecked()) {
					startActivity(new Intent(this, TestSix.class));
				} else {
					Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请选择", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

}
