/*
 * Shows a pull-to-refresh list of nearby users, paged from the server, and lets the user switch
 * the same list to a paged name search and back. currentStatus decides whether a pull-down reloads
 * page 1 and a pull-up fetches the next page of the nearby list or of the search. currentPage and
 * searchFriendPage keep the two page counters apart. Nearby pages are fetched here through an
 * async GET whose callbacks fill the adapter, while search and follow/unfollow replies arrive as
 * messages on the shared Handler. Starting a page-1 load or a search cancels unfinished requests
 * of the other kinds, since all of them write into the one adapter.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.FindNearbyUserAdapter;
import net.elnora.nice.bean.NearbyUserBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.biz.SearchFriendsBiz;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>寻找附近的人页面</b>
 */
public class FindNearbyUsersActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private final static String LOG_TAG = "FindNearbyUsersActivity";
	private PullToRefreshListView lvNearbyUser;
	private FindNearbyUserAdapter adapter;
	/**
	 * Handles of the page-1, next-page and search requests, kept so an unfinished request can be
	 * detected with isFinished and cancelled when another load supersedes it.
	 */
	private RequestHandle getFirstHandle, getNextHandle, searchHandle;
	private Handler handler;
	/**
	 * Page counters of the nearby list and of the search, each starting at 1; they are advanced
	 * before a pull-up request and moved back when a nearby page fails or a search pull is not
	 * sent.
	 */
	private int currentPage = 1, searchFriendPage = 1;
	/**
	 * Holds FRIEND_STATUS or SEARCH_STATUS and routes both pull gestures; it starts on the nearby
	 * list.
	 */
	private int currentStatus = 1;
	private int FRIEND_STATUS = 1, SEARCH_STATUS = 2;
	/**
	 * Tells searchFriends whether the call came from the search button, which toggles between
	 * searching and cancelling, or from a pull gesture, which only fetches.
	 */
	private int BUTTON_SEARCH = 1, PULL_SEARCH = 2;
	private Button searchBtn;
	private EditText etSearch;
	private RelativeLayout rl_friend_no_friend;

	/**
	 * Suppresses lint's warning about the anonymous Handler below, which holds a reference to this
	 * activity.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_nearby_users_activity);
		// Shared with the adapter and SearchFriendsBiz. what=0 carries a follow/unfollow response
		// in obj and the list position in arg1, or a search reply with its page (from 1) in arg2.
		// what=1 shows progress and what=2 hides it and closes the refresh header. what=4 reports a
		// network failure.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (msg.arg2 > 0)
						parseSearchJson((String) msg.obj, msg.arg2);
					else
						parseAddDelJson((String) msg.obj, msg.arg1);
					break;
				case 1:
					showProgress();
					break;
				case 2:
					lvNearbyUser.onRefreshComplete();
					hideProgress();
					break;
				case 4:
					if (adapter.getCount() <= 0) {
						rl_friend_no_friend.setVisibility(View.VISIBLE);
						lvNearbyUser.setVisibility(View.GONE);
					}
					Toast.makeText(FindNearbyUsersActivity.this, "网络不给力哦...",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		// The handler is built first because initViews hands it to the adapter; initViews must in
		// turn precede getFirstPage, whose callbacks use adapter, lvNearbyUser and
		// rl_friend_no_friend. isRefresh false shows the progress indicator for this first load.
		initViews();
		getFirstPage(false);
	}

	/** 解析添加、取消关注结果json并更新 */
	private void parseAddDelJson(String jsonStr, int position) {
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			int rCode = jObject.getInt("r_e");
			// position is used directly as the adapter index.
			NearbyUserBean bean = adapter.getItem(position);
			// An r_e of 0 is success; only then is the relation flipped, 0 to 1 or 1 to 0, and any
			// other status is left as is. The server text in r_c is shown in both cases.
			if (rCode == 0) {
				if (bean.getRelationStatus() == 0) {
					bean.setRelationStatus(1);
					adapter.notifyDataSetChanged();
				} else if (bean.getRelationStatus() == 1) {
					bean.setRelationStatus(0);
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(FindNearbyUsersActivity.this,
						jObject.getString("r_c"), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(FindNearbyUsersActivity.this,
						jObject.getString("r_c"), Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			// A reply that is not JSON or lacks r_e is only logged, and the row keeps its status.
			e.printStackTrace();
		}
	}

	/** 解析搜索结果: page 1 replaces the rows, later pages are appended. */
	private void parseSearchJson(String jsonStr, int page) {
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			// Search replies count an r_e of 0 as success, while parseUserList expects 200000 for
			// the nearby list.
			if (jObject.getInt("r_e") != 0) {
				Toast.makeText(this, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONArray jArray = jObject.getJSONArray("r_c");
			List<NearbyUserBean> beans = new ArrayList<NearbyUserBean>();
			// Rows are built into a separate list first, so a row missing uid, nickname, head_pic
			// or attention throws and none of that reply reaches the adapter.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject j = jArray.getJSONObject(i);
				NearbyUserBean bean = new NearbyUserBean();
				bean.setUId(j.getString("uid"));
				bean.setNiceName(j.getString("nickname"));
				bean.setHeadPic(j.getString("head_pic"));
				bean.setRelationStatus(j.getInt("attention"));
				beans.add(bean);
			}
			rl_friend_no_friend.setVisibility(View.GONE);
			lvNearbyUser.setVisibility(View.VISIBLE);
			// Example: a pull-up asking for page 3 appends its rows after those of pages 1 and 2,
			// while a new search (page 1) replaces whatever was listed, nearby users included.
			if (page == 1) {
				adapter.updateList(beans);
			} else {
				adapter.append(beans);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		lvNearbyUser = (PullToRefreshListView) findViewById(R.id.lv_nearby_user);
		// BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) on the
		// list.
		lvNearbyUser.setMode(PullToRefreshBase.Mode.BOTH);
		lvNearbyUser.onRefreshing(true);
		lvNearbyUser.setOnRefreshListener(this);
		// The adapter starts with no rows and gets the handler so it can post follow/unfollow
		// replies back here.
		adapter = new FindNearbyUserAdapter(this, null, handler);
		lvNearbyUser.getRefreshableView().setAdapter(adapter);
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setText("搜索");
		etSearch = (EditText) findViewById(R.id.search_text);
		rl_friend_no_friend = (RelativeLayout) findViewById(R.id.rl_friend_no_friend);
		lvNearbyUser.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 列表含下拉刷新头部，位置需减一
						NearbyUserBean nearbyUserBean = adapter.getItem(position - 1);
						Intent intent = new Intent(FindNearbyUsersActivity.this,
							MyHomePageActivity.class);
					// The tapped row's uid, nickname and head picture are passed as the extras
					// uid, name and pic.
					intent.putExtra("uid", nearbyUserBean.getUId());
					intent.putExtra("name", nearbyUserBean.getNiceName());
					intent.putExtra("pic", nearbyUserBean.getHeadPic());
				   startActivity(intent);	
							
					}
				});
	}

	/**
	 * Click handler switched on view id; ids not listed are ignored.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back_find_nearby_users:
			finish();
			break;
		case R.id.rl_search_box:
			startActivity(new Intent(this, SearchUserActivity.class));
			break;
		case R.id.search_btn:
			// SEARCH_STATUS is set so pulls follow the search; searchFriends sets it back to
			// FRIEND_STATUS when the text is empty or the press cancels a running search.
			currentStatus = SEARCH_STATUS;
			searchFirstPage(BUTTON_SEARCH, false);
			break;
		case R.id.tv_my_fans:
			startActivity(new Intent(this, MyFansActivity.class));
			break;
		case R.id.tv_my_friend:
			startActivity(new Intent(this, MyFriendsActivity.class));
			break;
		case R.id.tv_refresh:
			// Reloads page 1 with the progress indicator; getFirstPage refuses with a toast while
			// a page-1 request is still running.
			getFirstPage(false);
			break;
		}
	}

	/** 第一页搜索数据 */
	private void searchFirstPage(int type, boolean isRefresh) {
		currentStatus = SEARCH_STATUS;
		// Resetting the counter makes the next pull-up ask for page 2.
		searchFriendPage = 1;
		searchFriends(type, searchFriendPage, isRefresh);
	}

	/** 搜索好友 */
	private void searchFriends(int type, int page, boolean isRefresh) {
		if (type == BUTTON_SEARCH) {
			// The button label holds the search state: 搜索 starts a search and relabels it 取消, and
			// 取消 drops back to the nearby list, reloading page 1.
			if ("搜索".equals(searchBtn.getText())) {
				String searchContent = etSearch.getText().toString().trim();
				if (TextUtils.isEmpty(searchContent)) {
					Toast.makeText(FindNearbyUsersActivity.this, "搜索内容不能为空...",
							Toast.LENGTH_SHORT).show();
					etSearch.setText("");
					// No search started, so the pulls stay with the nearby list.
					currentStatus = FRIEND_STATUS;
				} else {
					// Unfinished nearby-list requests are cancelled so their replies do not land
					// in the shared adapter after the search rows.
					if (getFirstHandle != null && !getFirstHandle.isFinished()) {
						getFirstHandle.cancel(true);
					}
					if (getNextHandle != null && !getNextHandle.isFinished()) {
						getNextHandle.cancel(true);
					}
					searchHandle = SearchFriendsBiz.searchFriend(searchContent, page,
							isRefresh, handler);
					searchBtn.setText("取消");
					currentStatus = SEARCH_STATUS;
				}

			} else if ("取消".equals(searchBtn.getText())) {
				searchBtn.setText("搜索");
				currentStatus = FRIEND_STATUS;
				getFirstPage(false);
			}
		} else {
			// Pull searches reuse the current text without checking the button label.
			String searchContent = etSearch.getText().toString().trim();
			if (TextUtils.isEmpty(searchContent)) {
				Toast.makeText(FindNearbyUsersActivity.this, "搜索内容不能为空...",
						Toast.LENGTH_SHORT).show();
				etSearch.setText("");
				// The pull sent nothing: its header closes, and a pull-up's page is asked for again.
				lvNearbyUser.onRefreshComplete();
				// Example: a pull-up raised searchFriendPage from 2 to 3; with empty text it goes
				// back to 2, so the next pull-up asks for 3 again. Page 1 needs no rollback.
				if (page > 1) {
					searchFriendPage--;
				}
			} else {
				if (getFirstHandle != null && !getFirstHandle.isFinished()) {
					getFirstHandle.cancel(true);
				}
				if (getNextHandle != null && !getNextHandle.isFinished()) {
					getNextHandle.cancel(true);
				}
				searchHandle = SearchFriendsBiz.searchFriend(searchContent, page, isRefresh,
						handler);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts whichever list is shown at page 1, with isRefresh true so the
		// progress indicator stays hidden.
		if (currentStatus == FRIEND_STATUS) {
			getFirstPage(true);
		} else {
			searchFirstPage(PULL_SEARCH, true);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (currentStatus == FRIEND_STATUS) {
			getNextPage();
		} else {
			// The counter is advanced before the request, e.g. from 1 to 2, and the request asks
			// for that new page.
			searchFriendPage += 1;
			searchFriends(PULL_SEARCH, searchFriendPage, true);
		}
	}

	/** 获取第一页数据 */
	private void getFirstPage(boolean isRefresh) {
		// Loading page 1 supersedes any pending next-page request or search. A duplicate page-1
		// request is refused with a toast rather than started twice.
		if (getNextHandle != null && !getNextHandle.isFinished()) {
			getNextHandle.cancel(true);
		}
		if (searchHandle != null && !searchHandle.isFinished()) {
			searchHandle.cancel(true);
		}
		if (getFirstHandle != null && !getFirstHandle.isFinished()) {
			Toast.makeText(FindNearbyUsersActivity.this, "正在获取,请稍候...",
					Toast.LENGTH_SHORT).show();
		} else {
			// currentPage is reset so the next pull-up asks for page 2; isAppend false makes page
			// 1 replace the rows.
			currentPage = 1;
			getFirstHandle = getNearbyUserList(1, false, isRefresh);
		}
	}

	/** 获取下一页数据 */
	private void getNextPage() {
		// A pending page-1 load is cancelled, since its reply would replace the rows this page
		// appends to.
		if (getFirstHandle != null && !getFirstHandle.isFinished()) {
			getFirstHandle.cancel(true);
		}
		if (getNextHandle != null && !getNextHandle.isFinished()) {
			Toast.makeText(FindNearbyUsersActivity.this, "正在获取,请稍候...",
					Toast.LENGTH_SHORT).show();
		} else {
			// Example: with pages 1 and 2 shown, currentPage goes from 2 to 3 and page 3 is
			// appended; a failure moves it back to 2 in onFailure.
			currentPage += 1;
			getNextHandle = getNearbyUserList(currentPage, true, true);
		}
	}

	/**
	 * 获取附近好友列表
	 * 
	 * @param limit
	 *            要获取的页码
	 * @param isAppend
	 *            是否为追加
	 * @param isRefresh
	 *            是否为刷新
	 */

	private RequestHandle getNearbyUserList(final int limit,
			final boolean isAppend, final boolean isRefresh) {
		// limit carries the page number, not a row count; the request also sends the stored user
		// id and the value from MD5Utils.getSign.
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("sign", MD5Utils.getSign());
		params.put("limit", String.valueOf(limit));
		String url = UrlHelper.getAbsoluteUrl("yes/getNearbyUsersLists");

		LogUtil.i(LOG_TAG, "params" + params);
		LogUtil.i(LOG_TAG, "url:" + url);
		// The returned handle is stored by the caller so later loads can test and cancel it.
		return AsyncHttpRequestUtil.get(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// Pull-triggered loads skip the progress indicator because the pull header
						// already shows activity.
						if (!isRefresh) {
							showProgress();
						}
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, "content:" + content);
						parseUserList(content, isAppend);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						// A failed later page rolls the counter back so the next pull-up retries
						// it, e.g. failing page 3 leaves currentPage at 2; page 1 is left alone,
						// and the clamp keeps the counter from going below 0.
						if (limit != 1) {
							currentPage -= 1;
							if (currentPage < 0) {
								currentPage = 0;
							}
						}
						// The empty-state view replaces the list only when no rows are shown, so
						// rows already listed stay visible after a failure.
						if (adapter.getCount() <= 0) {
							rl_friend_no_friend.setVisibility(View.VISIBLE);
							lvNearbyUser.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFinish() {
						// onRefreshComplete must run here, in success and failure alike, or the
						// header keeps spinning: after refreshes, and after the first load, which
						// initViews starts with the header open.
						if (!isRefresh) {
							hideProgress();
						}
						lvNearbyUser.onRefreshComplete();
						super.onFinish();
					}
				});
	}

	/** 解析用户列表并更新 */
	private void parseUserList(String jsonStr, boolean isAppend) {
		LogUtil.i(LOG_TAG, "parseUserList->jsonStr:" + jsonStr);

		try {
			JSONObject jObject = new JSONObject(jsonStr);
			// Nearby-list replies count an r_e of 200000 as success; any other code shows the
			// server text from r_c.
			if (jObject.getInt("r_e") != 200000) {
				Toast.makeText(FindNearbyUsersActivity.this,
						jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
			} else {
				JSONArray jArray = jObject.getJSONArray("r_c");
				// An empty page leaves the current rows untouched and shows the empty-state view
				// only if there are none. A missing field in any row throws before the adapter
				// changes, so none of that reply is shown.
				if (jArray != null && jArray.length() > 0) {
					LogUtil.i(LOG_TAG, "jArray.length:" + jArray.length());
					List<NearbyUserBean> beans = new ArrayList<NearbyUserBean>();
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject j = jArray.getJSONObject(i);
						NearbyUserBean bean = new NearbyUserBean();
						bean.setCoor_x(j.getString("coor_x"));
						bean.setCoor_y(j.getString("coor_y"));	
						bean.setHeadPic(j.getString("head_pic"));						
						bean.setRelationStatus(j.getInt("is_relation"));
						
						bean.setUId(j.getString("uid"));
						bean.setUserId(j.getString("user_id"));
						bean.setNiceName(j.getString("nickname"));
						bean.setDeclaration(j.getString("declaration"));
						beans.add(bean);
					}
					rl_friend_no_friend.setVisibility(View.GONE);
					lvNearbyUser.setVisibility(View.VISIBLE);
					// isAppend is true only for getNextPage; page-1 loads replace the rows.
					if (isAppend) {
						adapter.append(beans);
					} else {
						adapter.updateList(beans);
					}
				} else {
					if (adapter.getCount() <= 0) {
						rl_friend_no_friend.setVisibility(View.VISIBLE);
						lvNearbyUser.setVisibility(View.GONE);
					}
				}
			}
		} catch (JSONException e) {
			// Malformed replies are only logged, and the list keeps what it showed.
			e.printStackTrace();
		}
	}
}
