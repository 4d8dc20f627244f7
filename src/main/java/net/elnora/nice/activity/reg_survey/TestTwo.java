/*
 * Runs one single-choice survey screen. The radio group's listener copies the current choice into
 * four static flags on GlobalParams. The next button moves on to TestThree only when one option is
 * checked, and the back control finishes the screen.
 */
package net.elnora.nice.activity.reg_survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;

public class TestTwo extends BaseActivity implements View.OnClickListener {

	private TextView left_tv;
	private RadioGroup title_2;
	private RadioButton title_2_1;
	private RadioButton title_2_2;
	private RadioButton title_2_3;
	private RadioButton title_2_4;
	private Button right_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_2);
		init();
		setListener();
	}

	private void init() {
		left_tv = (TextView) findViewById(R.id.left_tv);
		right_tv = (Button) findViewById(R.id.right_tv);

		title_2 = (RadioGroup) findViewById(R.id.title_2);
		title_2_1 = (RadioButton) findViewById(R.id.title_2_1);
		title_2_2 = (RadioButton) findViewById(R.id.title_2_2);
		title_2_3 = (RadioButton) findViewById(R.id.title_2_3);
		title_2_4 = (RadioButton) findViewById(R.id.title_2_4);
	}

	private void setListener() {
		left_tv.setOnClickListener(this);
		right_tv.setOnClickListener(this);

		// Keeps a one-hot record in GlobalParams: exactly one flag is 1 and the rest are 0. For
		// example, picking the third option stores 0, 0, 1, 0. A radio group holds only one
		// checked button, so later screens can read the answer from these statics alone.
		title_2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.title_2_1:
					GlobalParams.title_2_1 = 1;
					GlobalParams.title_2_2 = 0;
					GlobalParams.title_2_3 = 0;
					GlobalParams.title_2_4 = 0;
					break;
				case R.id.title_2_2:
					GlobalParams.title_2_1 = 0;
					GlobalParams.title_2_2 = 1;
					GlobalParams.title_2_3 = 0;
					GlobalParams.title_2_4 = 0;
					break;
				case R.id.title_2_3:
					GlobalParams.title_2_1 = 0;
					GlobalParams.title_2_2 = 0;
					GlobalParams.title_2_3 = 1;
					GlobalParams.title_2_4 = 0;
					break;
				case R.id.title_2_4:
					GlobalParams.title_2_1 = 0;
					GlobalParams.title_2_2 = 0;
					GlobalParams.title_2_3 = 0;
					GlobalParams.title_2_4 = 1;
					break;
				// Reached when the group is cleared (checkedId -1) or an id is unknown; the flags
				// keep their last values.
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
			// Reads the buttons' own checked state rather than the static flags, so a choice has
			// to exist on this screen. With nothing picked, a short toast asks for a selection and
			// the screen stays.
			if (!title_2_1.isChecked() && !title_2_2.isChecked() && !title_2_3.isChecked() && !title_2_4.isChecked()) {
				Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show();
				return;
			}
			// This screen is not finished here, so it stays open behind TestThree.
			startActivity(new Intent(this, TestThree.class));
			break;
		default:
			break;
		}
	}

}
