/*
 * Lists the day's tasks under the current user's name. doClick opens the matching screen for each
 * task row, closes on the back view, and ignores other ids.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;

/**
 * Today's tasks: each row opens the screen where the task is done.
 */
public class MyTaskActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_task_activity_layout);
		((TextView) findViewById(R.id.tv_user_name_mid)).setText(NiceUserInfo.getInstance().getName());
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back_my_task:
			finish();
			break;
		case R.id.submit_inviter_num_tr:
			startActivity(new Intent(this, SubmitInviteActivity.class));
			break;
		case R.id.inviter_new_user_tr:
			startActivity(new Intent(this, InviteNewUserActivity.class));
			break;
		case R.id.submit_thin_mood_tr:
			startActivity(new Intent(this, WriteMoodActivity.class));
			break;
		case R.id.record_weight_tr:
			startActivity(new Intent(this, RecordWeightActivity.class));
			break;
		case R.id.record_sports_tr:
			startActivity(new Intent(this, SportRecordActivity.class));
			break;
		case R.id.record_diet_tr:
			startActivity(new Intent(this, DietRecordActivity.class));
			break;
		case R.id.pk_tr:
			startActivity(new Intent(this, LossWeightPkActivity.class));
			break;
		case R.id.tv_exchange_kb:
			startActivity(new Intent(this, MyKbExchangeActivity.class));
			break;
		}
	}
}
