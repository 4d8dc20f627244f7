/*
 * Shows a paged list of mood posts in a pull-to-refresh list, loaded from the newsApp/moodList
 * endpoint for a chosen type (0 from the featured tab, 1 from the latest tab). Page-1 loads come
 * from tab clicks, onResume and pull-down, and replace the adapter's rows. Pull-up loads the next
 * page and appends it. The two request handles guard each other: a new load cancels a running load
 * of the other kind, and a second load of the same kind gets a toast instead. A touch listener
 * shows or hides the tool bar by drag direction and broadcasts DYNA_SHOW or DYNA_GONE.
 */
package net.elnora.nice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.PartnersDynamicAdapter;
import net.elnora.nice.bean.MoodMsgBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 同伴 - 心情
public class DynamicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private PullToRefreshListView lv;// 下拉加载
	private Activity mContext;// 上下文
	private PartnersDynamicAdapter adapter;// 适配器

	private static final String LOG_TAG = "DynamicActivity";// 日志信息标记
	/**
	 * Set in onPause and applied as the list selection in initListView.
	 */
	private int lvFirstViewPosition; // ListView的第一个可见位置
	/**
	 * Sent as the request's type parameter; doClick sets 0 for the featured tab and 1 for the
	 * latest tab.
	 */
	private int type = 1; // 请求动态类型
	/**
	 * Reset to 1 by every page-1 load and incremented before each pull-up request, so the first
	 * pull-up after a reload asks for page 2.
	 */
	private int currentPage = 1;// 当前页数

	/**
	 * Handles of the latest page-1 and next-page requests; isFinished on them decides whether a
	 * new request is refused or the other one is cancelled.
	 */
	private RequestHandle firstPageHandler;
	private RequestHandle nextPageHandler;
	private LinearLayout tool_bar;
	/**
	 * Reused for every broadcast from TouchListener; only its action changes.
	 */
	private Intent intent;
	public static final String DYNA_SHOW = "dyna_show";
	public static final String DYNA_GONE = "dyna_gone";
	/**
	 * Y of the previous touch sample, taken on ACTION_DOWN and updated on each ACTION_MOVE.
	 */
	private float oldY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_layout);
		mContext = this;
		// Created before initListView, because the touch listener attached there broadcasts with
		// it.
		intent = new Intent();
		initListView();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.choice_dynamic: // 精选动态
			type = 0;
			LogUtil.e("test", "name:" + NiceUserInfo.getInstance().getName());
			// A page-1 load still running for the other tab gives way, so it cannot fill this one.
			if (firstPageHandler != null) {
				firstPageHandler.cancel(true);
			}
			// isRefresh is false because a tab click starts no pull indicator that would need
			// completing.
			getFirstPageDynamic(false);
			break;
		case R.id.new_dynamic: // 最新动态
			type = 1;
			if (firstPageHandler != null) {
				firstPageHandler.cancel(true);
			}
			getFirstPageDynamic(false);
			break;
		case R.id.img_write_mood_home: // 写心情
			startActivity(new Intent(this, WriteMoodActivity.class));
			break;
		case R.id.way_stick: // 回到首位
			lv.setSelection(0);
			break;
		case R.id.way_search: // 搜索
			startActivity(new Intent(this, SearchQuestionActivity.class));
			break;
		}
	}

	/**
	 * @Title: onResume
	 * @Description:初次获取数据
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		// Loads only when the list has no rows, as on first display; coming back to a filled list
		// keeps its rows and position.
		if (adapter == null || adapter.getCount() == 0) {
			getFirstPageDynamic(false);
		}
		super.onResume();
	}

	private void initListView() {
		if (adapter == null) {
			adapter = new PartnersDynamicAdapter(mContext);
		}
		lv = (PullToRefreshListView) findViewById(R.id.lv_all_dynamic);
		// The header is added before setAdapter, as older ListView versions require.
		View header_view = View.inflate(mContext, R.layout.dynamic_header_layout, null);
		lv.getRefreshableView().addHeaderView(header_view);
		tool_bar = (LinearLayout) findViewById(R.id.dynamic_tool_bar);
		lv.getRefreshableView().setAdapter(adapter);
		lv.getRefreshableView().setSelection(lvFirstViewPosition);
		// BOTH enables pull-down, handled by onPullDownToRefresh, and pull-up, handled by
		// onPullUpToRefresh.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(this);
		lv.getRefreshableView().setOnItemClickListener(this);
		lv.getRefreshableView().setOnTouchListener(new TouchListener());

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onPause() {
		lvFirstViewPosition = lv.getRefreshableView().getFirstVisiblePosition();// 记录第一个可见位置
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, PartnersDynamicCommentActivity.class);
		// The list holds the view added in initListView plus one more leading row the
		// pull-to-refresh view puts in front, so tapped row 2 maps to item 0; a tap on either
		// leading row opens nothing.
		if (position < 2) {
			return;
		}
		intent.putExtra("PARTNERS_DYNAMIC_FLAG", adapter.getItem(position - 2));
		LogUtil.i(LOG_TAG, position + "");
		// position-2为数据索引（减去列表前面的头部视图）
		mContext.startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		LogUtil.i(LOG_TAG, "onPullDownToRefresh");
		// isRefresh true makes onFinish call onRefreshComplete and end the pull indicator.
		getFirstPageDynamic(true);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		LogUtil.i(LOG_TAG, "onPullUpToRefresh");
		// 如果上一个请求还没完成，提示正在获取
		if ((nextPageHandler != null) && (!nextPageHandler.isFinished())) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
		} else {
			// 如果首页请求还没完成，则取消首页请求
			if ((firstPageHandler != null) && (!firstPageHandler.isFinished())) {
				firstPageHandler.cancel(true);
			}
			// isAppend true adds the result below the current rows instead of replacing them.
			nextPageHandler = getDynamic(++currentPage, type, true, true);
		}
	}

	/**
	 * @Title: getFirstPageDynamic
	 * @param isRefresh
	 */
	private void getFirstPageDynamic(boolean isRefresh) {
		// 如果上一个请求还没完成，提示正在获取
		if ((firstPageHandler != null) && (!firstPageHandler.isFinished())) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
		} else {
			// 如果下一页请求还没完成，则取消下一页请求
			if ((nextPageHandler != null) && (!nextPageHandler.isFinished())) {
				nextPageHandler.cancel(true);
			}
			currentPage = 1;
			firstPageHandler = getDynamic(1, type, isRefresh, false);
		}
	}

	/**
	 * @Title: getDynamic
	 * @Description: 获取动态
	 */
	private RequestHandle getDynamic(int pageNum, int type, final boolean isRefresh, final boolean isAppend) {

		// Builds a GET with uid, type, page and sign. The returned handle is stored by the caller
		// so later loads can check or cancel it.
		NiceUserInfo info = NiceUserInfo.getInstance();
		RequestParams params = new RequestParams();
		params.put("uid", info.getUId());
		params.put("type", String.valueOf(type));
		params.put("page", String.valueOf(pageNum));
		params.put("sign", MD5Utils.getSign());
		String url = UrlHelper.getAbsoluteUrl("newsApp/moodList");
		LogUtil.i(LOG_TAG, params.toString());
		LogUtil.i(LOG_TAG, "url:" + url);
		return AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showProgress();
			};

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtil.i(LOG_TAG, "firstPageHandler -> onSuccess:" + content);
				hideProgress();
				// Only a successful response is parsed; a failure hides the progress and leaves
				// the list as it was.
				parseMoodListResponseJson(content, isAppend);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				LogUtil.i(LOG_TAG, "firstPageHandler -> onFailure:" + content);
				hideProgress();
			};

			@Override
			public void onFinish() {
				// Only pull gestures start a refresh indicator, so only those requests complete
				// it.
				if (isRefresh) {
					lv.onRefreshComplete();
				}
				hideProgress();
				super.onFinish();
			}
		});
	}

	/**
	 * @Title: parseMoodListResponseJson
	 * @param jsonStr
	 * @param isAppend
	 */
	private void parseMoodListResponseJson(String jsonStr, boolean isAppend) {

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// r_e is the result code. With 200000, r_c holds the post array; with any other code,
			// r_c is shown as toast text.
			int rCode = jsonObject.getInt("r_e");
			if (rCode != 200000) {
				Toast.makeText(mContext, jsonObject.getString("r_c"), Toast.LENGTH_SHORT).show();
			} else if (rCode == 200000) {
				JSONArray jArray = jsonObject.getJSONArray("r_c");

				// An empty page leaves the adapter untouched, so paging past the end adds nothing
				// and an empty page 1 keeps the old rows.
				if (jArray.length() == 0) {
					return;
				}

				List<MoodMsgBean> moods = parseJsonStrToMoodMsgList(jArray);

				if ((moods == null) || moods.isEmpty()) {
					return;
				}

				// Pull-up results are appended; page-1 results replace the rows and the list
				// scrolls back to the top.
				if (isAppend) {
					adapter.appendMood(moods);
				} else {
					adapter.updateMoods(moods);
					lv.getRefreshableView().setSelection(0);
				}

			}
		} catch (JSONException e) {
			// Malformed JSON or a missing key is only logged, and the list stays unchanged.
			LogUtil.i(LOG_TAG, "parseMoodListResponseJson->JSONException:" + e.getMessage());
		}
	}

	/**
	 * @Title: parseJsonStrToMoodMsgList
	 * @param jArray
	 * @return
	 * @throws JSONException
	 */
	private List<MoodMsgBean> parseJsonStrToMoodMsgList(JSONArray jArray) throws JSONException {
		// Each array element becomes one MoodMsgBean. A JSONException from any element propagates
		// and drops the whole page.
		List<MoodMsgBean> moods = new ArrayList<MoodMsgBean>();
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject object = jArray.getJSONObject(i);
			LogUtil.i(LOG_TAG, object.toString());
			MoodMsgBean bean = new MoodMsgBean();
			bean.setUid(object.getString("uid"));
			bean.setMessageId(object.getString("message_id"));
			bean.setHeadPic(object.getString("head_pic"));
			bean.setNickname(object.getString("nickname"));
			bean.setMessageTime(object.getString("message_time"));
			bean.setMessageContent(object.getString("message_content"));
			bean.setType(object.getString("type"));
			// The counts arrive as strings and are converted with Integer.parseInt.
			bean.setDiggNum(Integer.parseInt(object.getString("digg_num")));
			bean.setCommentNum(Integer.parseInt(object.getString("comment_num")));
			bean.setBigPic(object.getString("big_pic"));
			bean.setSmallPic(object.getString("small_pic"));
			// digg_status 1 marks the post as liked; any other number gives false.
			bean.setDigg(object.getInt("digg_status") == 1 ? true : false);
			moods.add(bean);
		}
		return moods;
	}

	/**
	 * Compares each move sample with the previous one. For example, oldY 100 and y 115 give +15, a
	 * downward drag, so the bar is shown and DYNA_SHOW is sent. y 95 gives -5, inside the ±10
	 * band, so nothing changes but oldY still moves to 95. A broadcast is sent on every qualifying
	 * sample, even when the bar is already in that state.
	 */
	class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float y = event.getY();

				if (y - oldY > 10) {
					tool_bar.setVisibility(View.VISIBLE);
					intent.setAction(DYNA_SHOW);
					mContext.sendBroadcast(intent);
				} else if (y - oldY < -10) {
					tool_bar.setVisibility(View.INVISIBLE);
					intent.setAction(DYNA_GONE);
					mContext.sendBroadcast(intent);
				}
				oldY = y;
				break;
			case MotionEvent.ACTION_DOWN:
				oldY = event.getY();
				break;
			}
			// Returning false lets the ListView still receive the event and scroll.
			return false;
		}
	}

}
