/*
 * Shows a paged mood feed for the uid from roomUid in a pull-to-refresh list, under a header built
 * by initHeader. Pulling down or resuming reloads page 1, and pulling up asks for the page after
 * currentPage. getMoods sends the request, and parseMoods either replaces or extends the moods
 * list the adapter displays, or shows the server's message. MyRoomActivity reuses all of this by
 * overriding roomUid, initHeader, moodsPath and successCode.
 */
package net.elnora.nice.activity;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.FriendRoomAdapter;
import net.elnora.nice.bean.MyHomePageBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 闺蜜房: the moods of the user (extras "uid", "name", "pic") and of the people she follows,
 * newest first and paged, with a button to write a mood.
 */
public class FriendRoomActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String LOG_TAG = "FriendRoomActivity";

	protected String uid;
	/**
	 * Set in onCreate before onResume's first load. Every request's onFinish calls
	 * onRefreshComplete on it.
	 */
	protected PullToRefreshListView lv;
	/** Shown in the header when there is no mood. */
	protected TextView tips;
	/**
	 * The adapter reads this same list, so it is only cleared and added to in place, never
	 * replaced.
	 */
	private List<MyHomePageBean> moods = new ArrayList<MyHomePageBean>();
	private FriendRoomAdapter adapter;
	/**
	 * The last page that returned at least one mood; a pull-up requests currentPage + 1.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_room_layout);
		// roomUid runs before the header is built and before any request, so an override cannot
		// rely on header views.
		uid = roomUid();
		lv = (PullToRefreshListView) findViewById(R.id.homepage_dynamic);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(this);
		// The header is added before setAdapter, which ListView requires on older Android
		// releases.
		lv.getRefreshableView().addHeaderView(initHeader());
		adapter = new FriendRoomAdapter(this, moods);
		lv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page 1 again on every resume, so a mood just written shows up.
		getMoods(1);
	}

	protected String roomUid() {
		return getIntent().getStringExtra("uid");
	}

	protected View initHeader() {
		((TextView) findViewById(R.id.title_left_tv)).setText(R.string.social_friend_room);
		View header = View.inflate(this, R.layout.friend_room_header_layout, null);
		ImageLoaderUtils.getInstance().displayUserHeadPic(getIntent().getStringExtra("pic"),
				(ImageView) header.findViewById(R.id.friend_room_header_pic));
		((TextView) header.findViewById(R.id.friend_room_header_nickname)).setText(getIntent()
				.getStringExtra("name"));
		((TextView) header.findViewById(R.id.friend_room_header_manifesto))
				.setText(NiceUserInfo.getInstance().getDeclaration());
		tips = (TextView) header.findViewById(R.id.friend_room_header_text);
		return header;
	}

	/** The path of the mood list and the r_e it answers on success. */
	protected String moodsPath() {
		return UrlHelper.FRIENDROOM;
	}

	/**
	 * The friend-room list answers r_e 200000 on success; parseMoods treats any other value as an
	 * error message in r_c.
	 */
	protected int successCode() {
		return 200000;
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.homepage_title_left_bt:
			finish();
			break;
		case R.id.friend_room_send_mood:
			startActivity(new Intent(this, WriteMoodActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getMoods(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getMoods(currentPage + 1);
	}

	private void getMoods(final int page) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", String.valueOf(page));
		params.put("sign", MD5Utils.getSign());
		AsyncHttpRequestUtil.get(UrlHelper.getAbsoluteUrl(moodsPath()), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, content);
						parseMoods(content, page);
					}

					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						Toast.makeText(FriendRoomActivity.this, "网络不给力哦...",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the pull indicator always stops.
						lv.onRefreshComplete();
					}
				});
	}

	/** Page 1 replaces the moods, a later page is added to them. */
	private void parseMoods(String content, int page) {
		try {
			JSONObject object = new JSONObject(content);
			// On an error, r_c is a message string. With no moods it fills the header tip;
			// otherwise a toast appears and the current list stays.
			if (object.getInt("r_e") != successCode()) {
				if (moods.isEmpty()) {
					tips.setText(object.getString("r_c"));
					tips.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(this, object.getString("r_c"), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			JSONArray js = object.getJSONArray("r_c");
			// The list is cleared only after a valid success reply, so a failed refresh keeps the
			// old moods.
			if (page == 1)
				moods.clear();
			for (int i = 0; i < js.length(); i++) {
				JSONObject o = js.getJSONObject(i);
				MyHomePageBean home = new MyHomePageBean();
				// uid arrives as a string and is parsed to an int; a digg_status of 1 means liked,
				// and any other value means not liked.
				home.setUid(Integer.parseInt(o.getString("uid")));
				home.setNickname(o.getString("nickname"));
				home.setMessage_id(o.getString("message_id"));
				home.setMessageTime(o.getString("message_time"));
				home.setMessageContent(o.getString("message_content"));
				home.setBigPic(o.getString("big_pic"));
				home.setSmallPic(o.getString("small_pic"));
				home.setHeadPic(o.getString("head_pic"));
				home.setDiggNum(o.getInt("digg_num"));
				home.setCommentNum(o.getInt("comment_num"));
				home.setDigg(o.getInt("digg_status") == 1);
				moods.add(home);
			}
			// An empty page leaves currentPage unchanged, so the next pull-up asks for the same
			// page again. For example, at currentPage 2 an empty page 3 keeps 2, and the next pull
			// asks for 3.
			if (js.length() > 0)
				currentPage = page;
			// Resets the tip text in case an earlier error replaced it; the tip shows only while
			// the list is empty.
			tips.setText(R.string.homepage_text);
			tips.setVisibility(moods.isEmpty() ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
