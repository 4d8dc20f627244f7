/*
 * Shows section four as seven independent check boxes, so any number can be ticked. It keeps
 * GlobalParams.title_4_1 to title_4_7 at 1 for each ticked box and 0 otherwise. The activity
 * itself is the change listener of every box and dispatches on the view id. The next button opens
 * TestFive once at least one box is ticked.
 */
package net.elnora.nice.activity.reg_survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;

public class TestFour extends BaseActivity implements OnCheckedChangeListener,
		OnClickListener {
	private CheckBox title_4_1, title_4_2, title_4_3, title_4_4, title_4_5,
			title_4_6, title_4_7;
	private TextView left_tv;
	private Button right_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_4);
		init();
		setListener();
	}

	private void init() {
		left_tv = (TextView) findViewById(R.id.left_tv);
		right_tv = (Button) findViewById(R.id.right_tv);
		title_4_1 = (CheckBox) findViewById(R.id.title_4_1);
		title_4_2 = (CheckBox) findViewById(R.id.title_4_2);
		title_4_3 = (CheckBox) findViewById(R.id.title_4_3);
		title_4_4 = (CheckBox) findViewById(R.id.title_4_4);
		title_4_5 = (CheckBox) findViewById(R.id.title_4_5);
		title_4_6 = (CheckBox) findViewById(R.id.title_4_6);
		title_4_7 = (CheckBox) findViewById(R.id.title_4_7);
	}

	private void setListener() {
		left_tv.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		// One shared listener instance serves all seven boxes. A box added to the layout needs
		// both a line here and a case in onCheckedChanged, or its flag never changes.
		title_4_1.setOnCheckedChangeListener(this);
		title_4_2.setOnCheckedChangeListener(this);
		title_4_3.setOnCheckedChangeListener(this);
		title_4_4.setOnCheckedChangeListener(this);
		title_4_5.setOnCheckedChangeListener(this);
		title_4_6.setOnCheckedChangeListener(this);
		title_4_7.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		hideKeyBoard();
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// True only when no box is ticked; with just the third box ticked the condition fails
			// and TestFive starts.
			if (!title_4_1.isChecked() && !title_4_2.isChecked()
					&& !title_4_3.isChecked() && !title_4_4.isChecked()
					&& !title_4_5.isChecked() && !title_4_6.isChecked()
					&& !title_4_7.isChecked()) {
				Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(this, TestFive.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case touches only its own flag; ticking boxes 2 and 5 and then unticking 2 leaves
		// title_4_2 = 0 and title_4_5 = 1.
		switch (buttonView.getId()) {
		case R.id.title_4_1:
			if (isChecked)
				GlobalParams.title_4_1 = 1;
			else
				GlobalParams.title_4_1 = 0;
			break;
		case R.id.title_4_2:
			if (isChecked)
				GlobalParams.title_4_2 = 1;
			else
				GlobalParams.title_4_2 = 0;
			break;
		case R.id.title_4_3:
			if (isChecked)
				GlobalParams.title_4_3 = 1;
			else
				GlobalParams.title_4_3 = 0;
			break;
		case R.id.title_4_4:
			if (isChecked)
				GlobalParams.title_4_4 = 1;
			else
				GlobalParams.title_4_4 = 0;
			break;
		case R.id.title_4_5:
			if (isChecked)
				GlobalParams.title_4_5 = 1;
			else
				GlobalParams.title_4_5 = 0;
			break;
		case R.id.title_4_6:
			if (isChecked)
				GlobalParams.title_4_6 = 1;
			else
				GlobalParams.title_4_6 = 0;
			break;
		case R.id.title_4_7:
			if (isChecked)
				GlobalParams.title_4_7 = 1;
			else
				GlobalParams.title_4_7 = 0;
			break;
		// Ids of other views fall here and change nothing.
		default:
			break;
		}
	}
}
