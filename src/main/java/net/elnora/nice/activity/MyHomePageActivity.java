/*
 * Shows another user's space: a header with their profile counts and a follow button, above a
 * pull-to-refresh list of their posts that loads page by page. Each resume re-queries the follow
 * relation and the profile, and loads page 1 only while no posts are shown. Pull-down reloads page
 * 1 and pull-up asks for the next page; each cancels the other's pending request, and both share
 * currentPage. Parsed posts collect in moods, and message 2 to the handler rebuilds the adapter
 * over them. Messages 0 and 1 set the follow state, and message 3 shows a follow result and
 * queries the relation again.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.MyHomePageAdapter;
import net.elnora.nice.bean.MyHomePageBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.biz.HttpHelpers;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;
import net.elnora.nice.widget.LoginDialog;
import net.elnora.nice.widget.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHomePageActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView lv;
	private MyHomePageAdapter adapter;
	private List<MyHomePageBean> moods;
	/**
	 * Scratch reference for parseJSList: every item gets a new bean, so after a page is parsed
	 * this holds only the last post of that page.
	 */
	private MyHomePageBean home;
	private Activity mContext;
	private TextView title_left_tv, user_name, user_manifesto, user_dongtai,
			user_haoyou, user_fensi, tips;
	private RoundImageView head_pic;
	private ImageView imgBtn;
	private Button btn;

	/**
	 * follow_id is the space owner's uid, taken from the "uid" extra. pic is the owner's head
	 * picture URL; it stays null until a profile reply has been parsed.
	 */
	private String follow_id, pic;

	private RequestHandle getUserInfoHandle;
	/** Sent to doAttention as the current relation; set by the relation reply (message 0 or 1). */
	private int is_relation; // 是否已经关注

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_homepage_layout);
		// getExtras() returns null when the activity is started without extras, so every caller
		// must supply "uid".
		follow_id = getIntent().getExtras().getString("uid");
		mContext = this;
		initListView();
	}

	@Override
	protected void onResume() {
		// This runs on every resume, so relation and profile are refreshed after returning from
		// other screens. Posts load only on the first resume or while the list is still empty.
		HttpHelpers.parseRelation(NiceUserInfo.getInstance().getUId(),
				follow_id, handler);
		getUserInfo();
		if (adapter == null || adapter.getCount() == 0) {
			getFirstPage(false);
		}
		super.onResume();
	}

	/**
	 * 重新获取第一页数据
	 */
	private void getFirstPage(boolean isRefresh) {
		// 判断第一页是否正在获取
		if (firstPageHandler != null && !firstPageHandler.isFinished()) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
		} else {
			// 若下一页正在请求，则取消
			if (nextPageHandler != null && !nextPageHandler.isFinished()) {
				nextPageHandler.cancel(true);
			}
			// Resetting to 1 means the next pull-up asks for page 2.
			currentPage = 1;
			firstPageHandler = getHomePageList(follow_id, currentPage, isRefresh,
					false);
		}
	}
	
	private RequestHandle firstPageHandler;
	private RequestHandle nextPageHandler;
	private int currentPage = 1;

	private void initListView() {
		lv = (PullToRefreshListView) findViewById(R.id.homepage_dynamic);
		// The adapter is still null here. Posts appear only after message 2 builds an adapter and
		// sets it on the list.
		lv.getRefreshableView().setAdapter(adapter);
		// BOTH turns on both callbacks below: pull-down for page 1 and pull-up for the next page.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(this);
		title_left_tv = (TextView) findViewById(R.id.title_left_tv);
		imgBtn = (ImageView) findViewById(R.id.friend_room_send_mood);
		imgBtn.setVisibility(View.GONE);
		View header_view = View.inflate(mContext,
				R.layout.my_timeline_header, null);
		btn = (Button) header_view.findViewById(R.id.home_page_attention);
		head_pic = (RoundImageView) header_view
				.findViewById(R.id.homepage_uid_header_pic);
		user_name = (TextView) header_view.findViewById(R.id.homepage_nickname);
		user_manifesto = (TextView) header_view
				.findViewById(R.id.homepage_manifesto);
		user_dongtai = (TextView) header_view
				.findViewById(R.id.home_page_dongtai);
		user_haoyou = (TextView) header_view.findViewById(R.id.home_page_haoyou);
		user_fensi = (TextView) header_view.findViewById(R.id.home_page_fensi);
		tips = (TextView) header_view.findViewById(R.id.home_text);
		// The header sits above the posts, so it stays visible even when the list has no items.
		lv.getRefreshableView().addHeaderView(header_view);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cases 0 and 1 keep is_relation and the button label in step. doAttention later sends
			// this value back as the current state.
			case 0:
				is_relation = 0;
				btn.setText(" 加 关注");
				break;
			case 1:
				is_relation = 1;
				btn.setText("取消关注");
				break;
			case 2:
				// A new adapter is built over whatever moods currently holds: page 1 alone, or the
				// pages loaded so far when a page was appended.
				adapter = new MyHomePageAdapter(mContext, moods);
				lv.setAdapter(adapter);
				break;
			case 3:
				try {
					// obj must be a JSON string. Both branches show the same r_c toast, and parse
					// errors are swallowed.
					JSONObject jObject = new JSONObject((String) msg.obj);
					int rCode = jObject.getInt("r_e");
					if (rCode == 0) {
						Toast.makeText(MyHomePageActivity.this,
								jObject.getString("r_c"), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(MyHomePageActivity.this,
								jObject.getString("r_c"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
				}
				// The relation is queried again even if parsing failed, so the button label always
				// follows the server's state.
				HttpHelpers.parseRelation(NiceUserInfo.getInstance().getUId(),
						follow_id, handler);
				break;

			default:
				break;
			}
		};
	};

	private void getUserInfo() {
		// Cancelling the pending profile request keeps an older reply from overwriting a newer
		// one.
		if (getUserInfoHandle != null && !getUserInfoHandle.isFinished()) {
			getUserInfoHandle.cancel(true);
		}
		RequestParams params = new RequestParams();
		// Unlike the post list, this request sends no sign parameter.
		params.put("uid", follow_id);
		String url = UrlHelper.getAbsoluteUrl("NewsApp/getSpaceInfo");
		
		LogUtil.i("用户信息", params.toString());
		LogUtil.i("用户信息", "url:" + url);
		getUserInfoHandle = AsyncHttpRequestUtil.get(url, params,
				new AsyncHttpResponseHandler() {
			public void onStart() {
				LogUtil.i("getUserInfo", "onStart");
				MyHomePageActivity.this.showProgress();
				super.onStart();
			}
			public void onSuccess(int statusCode, String content) {
				LogUtil.i("getUserInfo", "onSuccess content:" + content);
				parseUserInfoJson(content);
				hideProgress();
			}
			public void onFailure(int statusCode,
					Throwable error, String content) {
				LogUtil.i("getUserInfo", "onFailure content:" + content);
				hideProgress();
			}
		});
	}

	private void parseUserInfoJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String r_e = obj.getString("r_e");
			// Here success is the string "200000", while the post list treats the integer 0 as
			// success.
			if ("200000".equals(r_e)) {
				JSONObject r_c = obj.getJSONObject("r_c");
				user_manifesto.setText(r_c.getString("declaration"));
				user_fensi.setText(r_c.getString("fans_num"));
				pic = r_c.getString("head_pic");
				ImageLoaderUtils.getInstance().displayImage(pic, head_pic);
				user_dongtai.setText(r_c.getString("mood_num"));
				title_left_tv.setText(r_c.getString("nickname") + "的空间");
				user_name.setText(r_c.getString("nickname"));
				user_haoyou.setText(r_c.getString("realtion_num"));
			} else {
				Toast.makeText(this, obj.getString("r_c"), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_img:
			finish();
			break;
		case R.id.homepage_uid_header_pic:
			Intent photoIntent = new Intent(mContext, PhotoViewActivity.class);
			// If the profile has not loaded yet, pic is null when it is passed on.
			photoIntent.putExtra("big_pic", pic);
			mContext.startActivity(photoIntent);
			break;
		case R.id.home_page_attention:
			// A uid of "0" counts as not logged in. Following, friends and fans need a login, but
			// viewing the head picture does not.
			if (NiceUserInfo.getInstance().getUId().equals("0")) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			} else {
				// Before the relation reply arrives, is_relation keeps its default of 0.
				HttpHelpers.doAttention(follow_id, is_relation, handler);
			}
			break;
		case R.id.home_page_haoyou_num:
			if (NiceUserInfo.getInstance().getUId().equals("0")) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			} else {
				Intent intent = new Intent(this, MyFriendsActivity.class);
				intent.putExtra("uid", follow_id);
				startActivity(intent);
			}
			break;
		case R.id.home_page_fans_num:
			if (NiceUserInfo.getInstance().getUId().equals("0")) {
				LoginDialog dialog = new LoginDialog(this);
				dialog.show();
			} else {
				Intent intent = new Intent(this, MyFansActivity.class);
				intent.putExtra("uid", follow_id);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private static final String TAG = "MyHomePageActivity";
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉。重新获取第一页内容
		LogUtil.i(TAG, "onPullDownToRefresh");
		getFirstPage(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉。获取下一页数据
		LogUtil.i(TAG, "onPullUpToRefresh");
		// 判断是否正在获取
		if (nextPageHandler != null && !nextPageHandler.isFinished()) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 若第一页正在请求，则取消
			if (firstPageHandler != null && !firstPageHandler.isFinished()) {
				// Cancelling the page-1 request keeps it from replacing moods while a page is
				// being appended.
				firstPageHandler.cancel(true);
			}
			// currentPage is advanced before the request and rolled back only when it fails, not on
			// an empty reply. For example, if page 3 fails, the next pull-up asks for page 3 again.
			nextPageHandler = getHomePageList(follow_id,
					++currentPage, true, true);
		}
	}
	
	/**
	 * 获取时间线列表
	 * @param pageNum
	 * @return
	 */
	private RequestHandle getHomePageList(String uid, int pageNum, 
			final boolean isRefresh, final boolean isAppend) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", String.valueOf(pageNum));
		// The sign comes from MD5Utils and is sent along with uid and page.
		params.put("sign", MD5Utils.getSign());
		String url = UrlHelper.getAbsoluteUrl("yes/yesMyIndex");
		LogUtil.i(TAG, params.toString());
		LogUtil.i(TAG, "url:" + url);
		return AsyncHttpRequestUtil.get(url, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showProgress();
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtil.i(TAG, "firstPageHandler -> onSuccess:" + content);
				hideProgress();
				parseHomePageListResponseJson(content, isAppend);
			}
			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				hideProgress();
				// Only appends roll back. A failed page-1 load leaves currentPage at 1 anyway.
				if (isAppend) {
					currentPage--;
				}
				LogUtil.i(TAG, "firstPageHandler -> onFailure:" + content);
			}
			@Override
			public void onFinish() {
				// The refresh indicator is closed only for pull gestures. The first load from
				// onResume passes false because no pull indicator is showing.
				if (isRefresh) {
					lv.onRefreshComplete();
				}
				super.onFinish();
			}
		});
	}
	
	/**
	 * 解析返回来的数据
	 * @param jsonStr
	 * @param isAppend 是否是往后加
	 */
	private void parseHomePageListResponseJson(String jsonStr, boolean isAppend) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			int r_e = object.getInt("r_e");
			if (r_e != 0) {
				// On an error reply, the hint shows only when no posts are loaded. If earlier
				// pages are listed, it stays hidden and only the toast appears.
				tips.setText(R.string.homepage_text);
				if (moods == null || moods.isEmpty()) {
					tips.setVisibility(View.VISIBLE);
				} else {
					tips.setVisibility(View.GONE);
				}
				Toast.makeText(mContext, object.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			} else {
				if (r_e == 0) {
					tips.setVisibility(View.GONE);
					JSONArray js = object.getJSONArray("r_c");
					// An empty page changes nothing, so the list keeps its current contents.
					if (js.length() != 0) {
						parseJSList(js, isAppend);
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.i(TAG, "parseHomeAgeListResponseJson->JSONException:" 
			+ e.getMessage());
		}
	}

	/**
	 * Builds a fresh list from one page of posts, or adds the page to the list when appending. If
	 * any item is malformed, the JSONException skips the rest of the page and message 2 is never
	 * sent.
	 */
	private void parseJSList(JSONArray js, boolean isAppend) {
		try {
			if (!isAppend || moods == null)
				moods = new ArrayList<MyHomePageBean>();
			for (int i = 0; i < js.length(); i++) {
				JSONObject object = js.getJSONObject(i);
				home = new MyHomePageBean();
				home.setUid(Integer.parseInt(object.getString("uid")));
				home.setNickname(object.getString("nickname"));
				home.setMessage_id(object.getString("message_id"));
				home.setMessageTime(object.getString("message_time"));
				home.setMessageContent(object.getString("message_content"));
				home.setBigPic(object.getString("big_pic"));
				home.setSmallPic(object.getString("small_pic"));
				home.setHeadPic(object.getString("head_pic"));
				home.setDiggNum(object.getInt("digg_num"));
				home.setCommentNum(object.getInt("comment_num"));
				// A digg_status of 1 marks the post as liked; any other value counts as not liked.
				home.setDigg(object.getInt("digg_status") == 1);
				moods.add(home);
			}
			// Message 2 is sent once per page, after every item has been added.
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
