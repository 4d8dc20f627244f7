/*
 * Shows the survey's fifth section as one radio group of six options and mirrors the choice into
 * GlobalParams.title_5_1 to title_5_6 as 0/1 flags. The group listener writes the flags on every
 * change. The next button checks only the widgets and needs one option checked before it opens
 * TestFiveAdd. left_tv closes this screen.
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

public class TestFive extends BaseActivity implements OnClickListener {
	private RadioGroup title_5;
	private RadioButton title_5_1, title_5_2, title_5_3, title_5_4, title_5_5,
			title_5_6;
	private TextView left_tv;
	private Button right_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_5);
		init();
		setListener();
	}

	private void init() {
		left_tv = (TextView) findViewById(R.id.left_tv);
		right_tv = (Button) findViewById(R.id.right_tv);
		title_5 = (RadioGroup) findViewById(R.id.title_5);
		title_5_1 = (RadioButton) findViewById(R.id.title_5_1);
		title_5_2 = (RadioButton) findViewById(R.id.title_5_2);
		title_5_3 = (RadioButton) findViewById(R.id.title_5_3);
		title_5_4 = (RadioButton) findViewById(R.id.title_5_4);
		title_5_5 = (RadioButton) findViewById(R.id.title_5_5);
		title_5_6 = (RadioButton) findViewById(R.id.title_5_6);
	}

	private void setListener() {
		left_tv.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		// Each case writes all six flags, not only the chosen one, so a previous pick drops back
		// to 0. Picking option 3 and then option 5 leaves title_5_3 = 0 and title_5_5 = 1, so at
		// most one flag is 1.
		title_5.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.title_5_1:
					GlobalParams.title_5_1 = 1;
					GlobalParams.title_5_2 = 0;
					GlobalParams.title_5_3 = 0;
					GlobalParams.title_5_4 = 0;
					GlobalParams.title_5_5 = 0;
					GlobalParams.title_5_6 = 0;
					break;
				case R.id.title_5_2:
					GlobalParams.title_5_1 = 0;
					GlobalParams.title_5_2 = 1;
					GlobalParams.title_5_3 = 0;
					GlobalParams.title_5_4 = 0;
					GlobalParams.title_5_5 = 0;
					GlobalParams.title_5_6 = 0;
					break;
				case R.id.title_5_3:
					GlobalParams.title_5_1 = 0;
					GlobalParams.title_5_2 = 0;
					GlobalParams.title_5_3 = 1;
					GlobalParams.title_5_4 = 0;
					GlobalParams.title_5_5 = 0;
					GlobalParams.title_5_6 = 0;
					break;
				case R.id.title_5_4:
					GlobalParams.title_5_1 = 0;
					GlobalParams.title_5_2 = 0;
					GlobalParams.title_5_3 = 0;
					GlobalParams.title_5_4 = 1;
					GlobalParams.title_5_5 = 0;
					GlobalParams.title_5_6 = 0;
					break;
				case R.id.title_5_5:
					GlobalParams.title_5_1 = 0;
					GlobalParams.title_5_2 = 0;
					GlobalParams.title_5_3 = 0;
					GlobalParams.title_5_4 = 0;
					GlobalParams.title_5_5 = 1;
					GlobalParams.title_5_6 = 0;
					break;
				case R.id.title_5_6:
					GlobalParams.title_5_1 = 0;
					GlobalParams.title_5_2 = 0;
					GlobalParams.title_5_3 = 0;
					GlobalParams.title_5_4 = 0;
					GlobalParams.title_5_5 = 0;
					GlobalParams.title_5_6 = 1;
					break;
				// An id not listed, such as -1 when the group is cleared, leaves the flags as they
				// were.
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
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// Reads the radio buttons rather than GlobalParams, so the check depends only on what
			// is shown.
			if (title_5_1.isChecked() || title_5_2.isChecked()
					|| title_5_3.isChecked() || title_5_4.isChecked()
					|| title_5_5.isChecked() || title_5_6.isChecked()) {
				// This screen is not finished, so going back from TestFiveAdd returns here.
				startActivity(new Intent(this, TestFiveAdd.class));
			} else {
				// Nothing is stored or started when no option is checked, and the user stays on
				// this screen.
				Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
