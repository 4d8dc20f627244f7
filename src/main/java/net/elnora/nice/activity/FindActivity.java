/*
 * Offers five entries: gift, friend room, task, weight-loss PK and service. Each opens its screen
 * only when the stored user id is not "0"; with "0", a LoginDialog is shown instead. The
 * friend-room entry also passes the current user's id, name and head picture as extras.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.elnora.nice.R;
import net.elnora.nice.activity.service.MyYesActivity;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.widget.LoginDialog;

public class FindActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_layout);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.rl_gift:
			// A UId of "0" is treated as not logged in. The same check guards every case below.
			if("0".equals(NiceUserInfo.getInstance().getUId())){
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			}else{
				startActivity(new Intent(this, MyGiftActivity.class));
			}
			break;
		case R.id.rl_friend_room:
			if("0".equals(NiceUserInfo.getInstance().getUId())){
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			}else{
				Intent intent = new Intent(this, FriendRoomActivity.class);
				// The room is opened for the current user, identified by these three extras.
				intent.putExtra("uid", NiceUserInfo.getInstance().getUId());
				intent.putExtra("name", NiceUserInfo.getInstance().getName());
				intent.putExtra("pic", NiceUserInfo.getInstance().getHead_pic());
				startActivity(intent);
			}
			break;
		case R.id.rl_task:
			if("0".equals(NiceUserInfo.getInstance().getUId())){
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			}else{
				startActivity(new Intent(this, MyTaskActivity.class));
			}
			break;
		case R.id.rl_loss_pk:
			if("0".equals(NiceUserInfo.getInstance().getUId())){
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			}else{
				startActivity(new Intent(this, LossWeightPkActivity.class));
			}
			break;
		case R.id.rl_service:
			if("0".equals(NiceUserInfo.getInstance().getUId())){
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			}else{
				startActivity(new Intent(this, MyYesActivity.class));
			}
			break;
		}
	}
}
