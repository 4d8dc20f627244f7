/*
 * Shows a paged list of a user's fans fetched over HTTP, with pull-down reloading page 1 and
 * pull-up appending the next page. Loads run through getFanList, whose callbacks parse the reply
 * into the adapter or show the empty-state layout when nothing is listed. Page-1 and next-page
 * loads share currentPage and two request handles, and starting either kind cancels a pending one
 * of the other. The handler built in onCreate is given to the adapter and reacts to message codes
 * for progress, a network toast and follow or unfollow replies.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import net.elnora.nice.adapters.MyFansAdapter;
import net.elnora.nice.bean.FanBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的粉丝
 */
public class MyFansActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String LOG_TAG = "MyFansActivity";
	private PullToRefreshListView lvFanList;
	private MyFansAdapter adapter;
	private RelativeLayout rl_friend_no_friend;
	/**
	 * Hold the in-flight page-1 and next-page requests, so a second request of the same kind is
	 * refused with a toast and the other kind can be cancelled.
	 */
	private RequestHandle getFirstHandle, getNextHandle;
	private Handler handler = null;
	
	private String uid;
	/**
	 * One-based number of the last page requested; raised before a next-page request and lowered
	 * again if that request fails.
	 */
	private int currentPage = 1;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fans);
		
		// Without a "uid" extra (the hub, the friends and nearby screens) the fans are the current
		// user's.
		uid = getIntent().getExtras() == null ? NiceUserInfo.getInstance().getUId()
				: getIntent().getExtras().getString("uid");

		// Built before initViews so the adapter receives this handler rather than null.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showProgress();
					break;
				case 2:
					hideProgress();
					break;
				case 4:
					Toast.makeText(MyFansActivity.this, "网络不给力哦...",
							Toast.LENGTH_SHORT).show();
					break;
				case 0:
					LogUtil.i(LOG_TAG, "content:" + msg.obj);
					// The message carries the server reply in obj and the row position in arg1.
					parseAddDelJson((String) msg.obj, msg.arg1);

					break;

				default:
					break;
				}
			}
		};

		initViews();
		getFirstPageList(false);
	}

	/**
	 * Parses the reply to a follow or unfollow action from a row and, when it succeeded, flips
	 * that row's relation status between 0 and 1. A malformed reply is only printed and leaves
	 * the row unchanged.
	 */
	private void parseAddDelJson(String jsonStr, int position) {
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			int rCode = jObject.getInt("r_e");
			Toast.makeText(MyFansActivity.this, jObject.getString("r_c"),
					Toast.LENGTH_SHORT).show();
			// Success here is r_e 0, while the list reply in parseFanListJson uses 200000.
			if (rCode == 0) {
				Toast.makeText(MyFansActivity.this, jObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
				// Status 0 becomes 1 and any other value becomes 0, e.g. 1 becomes 0.
				if (adapter.getItem(position).getRelationStatus() == 0) {
					adapter.getItem(position).setRelationStatus(1);
				} else {
					adapter.getItem(position).setRelationStatus(0);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		lvFanList = (PullToRefreshListView) findViewById(R.id.lv_fan_list);
		rl_friend_no_friend = (RelativeLayout) findViewById(R.id.rl_friend_no_friend);

		// BOTH enables pull-down, handled by onPullDownToRefresh, and pull-up, handled by
		// onPullUpToRefresh.
		lvFanList.setMode(PullToRefreshBase.Mode.BOTH);
		lvFanList.onRefreshing(true);
		lvFanList.setOnRefreshListener(this);
		
		// Starts with no rows; updateList and append fill it later.
		adapter = new MyFansAdapter(this, null, handler);
		lvFanList.getRefreshableView().setAdapter(adapter);
		lvFanList.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MyFansActivity.this,
								MyHomePageActivity.class);
						// list positions are offset by the pull-to-refresh header
						FanBean fanBean = adapter.getItem(position-1);
						intent.putExtra("uid", fanBean.getUserId());
						intent.putExtra("name", fanBean.getNickName());
						intent.putExtra("pic", fanBean.getHeadPic());

						startActivity(intent);
					}
				});
	}

	/**
	 * isRefresh is true when the header already shows progress, so no progress dialog is shown.
	 */
	private void getFirstPageList(boolean isRefresh) {
		if (getNextHandle != null && !getNextHandle.isFinished()) {
			getNextHandle.cancel(true);
		}
		if (getFirstHandle != null && !getFirstHandle.isFinished()) {
			Toast.makeText(MyFansActivity.this, "正在获取,请稍候...", Toast.LENGTH_SHORT)
					.show();
		} else {
			
			// isAppend is false, so the reply replaces the rows instead of adding to them.
			getFirstHandle = getFanList(1, isRefresh, false);
			currentPage = 1;
		}
	}

	/**
	 * Dispatches on the clicked view's id; unknown ids are ignored.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back_my_fans:
			this.finish();
			break;
		case R.id.rl_search_box:
			startActivity(new Intent(MyFansActivity.this,
					SearchUserActivity.class));
			break;

		case R.id.tv_refresh:
			getFirstPageList(false);
			break;
		case R.id.tv_my_friend:
			startActivity(new Intent(MyFansActivity.this,
					MyFriendsActivity.class));
			break;
		case R.id.tv_find_friend:
			Intent intent = new Intent(MyFansActivity.this,
					FindNearbyUsersActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests one page for uid; isRefresh suppresses the progress dialog, and isAppend selects
	 * appending over replacing in parseFanListJson.
	 */
	private RequestHandle getFanList(final int page, final boolean isRefresh,
			final boolean isAppend) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("sign", MD5Utils.getSign());
		// The page number goes under the "limit" key, e.g. page 3 is sent as "3".
		params.put("limit", String.valueOf(page));
		String url = UrlHelper.getAbsoluteUrl("yes/getMyFunsLists");

		LogUtil.i(LOG_TAG, "params:" + params);
		LogUtil.i(LOG_TAG, "url:" + url);
		return AsyncHttpRequestUtil.get(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						if (!isRefresh) {
							showProgress();
						}
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, "content:" + content);
						parseFanListJson(content, isAppend);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						// A failed later page undoes the pre-increment in getNextPageList, e.g. 3
						// goes back to 2, so the next pull-up asks for page 3 again.
						if (page != 1) {
							currentPage--;
						}
						// The empty-state layout only replaces the list when no rows are already
						// shown.
						if (adapter.getCount() <= 0) {
							rl_friend_no_friend.setVisibility(View.VISIBLE);
							lvFanList.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFinish() {
						if (!isRefresh) {
							hideProgress();
						}
						// Without this, the pull-to-refresh header would keep spinning, after a pull
						// and after the first load, which initViews starts with the header open.
						lvFanList.onRefreshComplete();
						super.onFinish();
					}
				});
	}

	/**
	 * Mirrors getFirstPageList: it cancels a pending page-1 load, and skips the request while
	 * another next-page load is running.
	 */
	private void getNextPageList() {
		if (getFirstHandle != null && !getFirstHandle.isFinished()) {
			getFirstHandle.cancel(true);
		}
		if (getNextHandle != null && !getNextHandle.isFinished()) {
			Toast.makeText(MyFansActivity.this, "正在获取,请稍候...", Toast.LENGTH_SHORT)
					.show();
		} else {
			// E.g. with currentPage 1, page 2 is requested and currentPage becomes 2 before the
			// reply arrives.
			getNextHandle = getFanList(++currentPage, true, true);
		}
	}

	private void parseFanListJson(String jsonStr, boolean isAppend) {
		LogUtil.i(LOG_TAG, "parseFanListJson->jsonStr:" + jsonStr);
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			// Any code other than 200000 means r_c holds a message, which is shown as a toast.
			if (jObject.getInt("r_e") != 200000) {
				Toast.makeText(MyFansActivity.this, jObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			} else {
				// On success r_c holds the array of fans.
				JSONArray jArray = jObject.getJSONArray("r_c");
				LogUtil.i(LOG_TAG, "length:" + jArray.length());
				if (jArray != null && jArray.length() > 0) {
					List<FanBean> fBeans = new ArrayList<FanBean>();

					// A missing or mistyped field throws JSONException, which drops the whole page
					// and leaves the rows unchanged.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jBean = jArray.getJSONObject(i);
						FanBean bean = new FanBean();
						bean.setDeclaration(jBean.getString("declaration"));
						bean.setHeadPic(jBean.getString("head_pic"));
						bean.setNickName(jBean.getString("nickname"));
						bean.setRelationId(jBean.getString("relation_id"));
						bean.setRelationStatus(jBean
								.getInt("relation_status"));
						bean.setUserId(jBean.getString("user_id"));
						fBeans.add(bean);
					}
					rl_friend_no_friend.setVisibility(View.GONE);
					lvFanList.setVisibility(View.VISIBLE);
					if (isAppend) {
						adapter.append(fBeans);
					} else {
						adapter.updateList(fBeans);
					}
					// Returning here skips the empty-state check below.
					return;
				}
				// An empty page keeps any rows already shown, e.g. a pull-up past the last page,
				// and only shows the empty state when the list is empty.
				if (adapter.getCount() <= 0) {
					rl_friend_no_friend.setVisibility(View.VISIBLE);
					lvFanList.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getFirstPageList(true);
		// This reset runs even when getFirstPageList skipped the request because page 1 was already
		// loading.
		currentPage =1;
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getNextPageList();
	}
}
