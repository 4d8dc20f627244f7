/*
 * Reuses FriendRoomActivity's feed for the current user's own moods, with a different header, list
 * path and success code 0. On each resume it also asks USERINFO for the profile. The reply fills
 * the header's picture, nickname, points, coins and counts.
 */
package net.elnora.nice.activity;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 我的房间: the current user's own space, her profile counts above her own moods. It is the
 * friend room with another header and list.
 */
public class MyRoomActivity extends FriendRoomActivity {

	private static final String LOG_TAG = "MyRoomActivity";

	/**
	 * Inflated by initHeader during onCreate; getSpaceInfo and setText write into it.
	 */
	private View header;

	@Override
	protected void onResume() {
		// super.onResume loads page 1 of the moods, and the profile request runs alongside it.
		super.onResume();
		getSpaceInfo();
	}

	@Override
	protected String roomUid() {
		// Always the logged-in user's id, never the "uid" extra.
		return NiceUserInfo.getInstance().getUId();
	}

	@Override
	protected View initHeader() {
		((TextView) findViewById(R.id.title_left_tv)).setText(R.string.social_my_room);
		header = View.inflate(this, R.layout.my_room_header_layout, null);
		tips = (TextView) header.findViewById(R.id.home_text);
		return header;
	}

	@Override
	protected String moodsPath() {
		return UrlHelper.USERMESSAGE;
	}

	@Override
	protected int successCode() {
		// This list reports success as r_e 0, unlike the friend room's 200000.
		return 0;
	}

	@Override
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.haoyou:
			startActivity(new Intent(this, MyFriendsActivity.class).putExtra("uid", uid));
			break;
		case R.id.fans:
			startActivity(new Intent(this, MyFansActivity.class).putExtra("uid", uid));
			break;
		default:
			// Back and write-mood clicks fall through to FriendRoomActivity.
			super.doClick(view);
			break;
		}
	}

	private void getSpaceInfo() {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// Sent without the sign that the mood requests carry, and failures are not reported to the
		// user.
		AsyncHttpRequestUtil.get(UrlHelper.getAbsoluteUrl(UrlHelper.USERINFO), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, content);
						try {
							JSONObject obj = new JSONObject(content);
							// r_e is read as a string, so a numeric 200000 also matches; any other
							// reply leaves the header unchanged.
							if (!"200000".equals(obj.getString("r_e")))
								return;
							JSONObject r_c = obj.getJSONObject("r_c");
							ImageLoaderUtils.getInstance().displayUserHeadPic(
									r_c.getString("head_pic"),
									(ImageView) header.findViewById(R.id.my_room_header_pic));
							setText(R.id.my_room_nickname, r_c.getString("nickname"));
							setText(R.id.my_room_jifen, r_c.getString("integral"));
							setText(R.id.my_room_coins, r_c.getString("coin"));
							setText(R.id.my_room_dongtai, r_c.getString("mood_num"));
							setText(R.id.my_room_guanzhu, r_c.getString("realtion_num"));
							setText(R.id.my_room_fensi, r_c.getString("fans_num"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void setText(int id, String text) {
		((TextView) header.findViewById(id)).setText(text);
	}
}
