/*
 * Hub screen with no state of its own; its layout holds tappable rows, and doClick turns each tap
 * into leaving or opening another screen.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.elnora.nice.R;

/**
 * 我的好友
 */
public class MyFriendHubActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friends_hub_layout);

	}

	/**
	 * The fans row opens MyFansActivity without extras, so that screen lists the current user's
	 * fans.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back_my_friend_hub:
			this.finish();
			break;
		case R.id.rl_my_friend:
			startActivity(new Intent(MyFriendHubActivity.this,
					MyFriendsActivity.class));
			break;

		case R.id.rl_my_fan:
			startActivity(new Intent(MyFriendHubActivity.this,
					MyFansActivity.class));
			break;
		case R.id.rl_find_friend:
			startActivity(new Intent(MyFriendHubActivity.this,
					FindNearbyUsersActivity.class));
			break;
		default:
			break;
		}
	}

}
