/*
 * Shows one pull-to-refresh list that holds either a friend list or user-search results, with
 * currentStatus choosing which one the pull gestures reload or page. Friend pages are requested
 * here through AsyncHttpRequestUtil for the uid from NiceUserInfo and parsed into list, with page
 * and pageCounter tracking the next page. Searches go through SearchFriendsBiz, whose outcome
 * comes back as Handler messages. Code 0 carries the JSON and its page, 1 and 2 show and hide
 * progress, and 4 reports a network failure. Search results build up in searchList with
 * searchFriendPage as their counter. Tapping a row opens MyHomePageActivity with that user's uid,
 * nickname and picture.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.elnora.nice.R;
import net.elnora.nice.adapters.FriendAndFansAdapter;
import net.elnora.nice.bean.Friend;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.biz.SearchFriendsBiz;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserActivity extends BaseActivity implements
		OnClickListener,OnRefreshListener2<ListView>{
	/*
	 * 日志类常量
	 */
	private static final String LOG_TAG = "SearchUserActivity";
	private Button searchBtn;
	private EditText etSearch;
	private PullToRefreshListView friend_listview;
	/**
	 * Friend-list paging: page is the next page to request and pageCounter yields its successor.
	 * Both reset to 2 after page one loads, and each successful next page moves page on by one,
	 * e.g. 2 then 3.
	 */
	private AtomicInteger pageCounter = new AtomicInteger(2);
	private int page = 2;
	private RequestHandle getFirstHandle ,getNextHandle ,  searchHandle ;


	private RelativeLayout rl_friend_no_friend , rl_lv_friend;
	/**
	 * Friend list from the last friend first page plus any appended next pages; null until a
	 * friend first page parses.
	 */
	protected List<Friend> list;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private FriendAndFansAdapter friendAdapter;
	DisplayImageOptions options;
	// 搜索好友时
	private final String TAG = "FriendAndFans";
	/**
	 * Search results across pages: replaced by page 1 and extended by later pages; row clicks read
	 * it while in search mode.
	 */
	private List<Friend> searchList = new ArrayList<Friend>();
	/**
	 * Search page last requested; raised before a pull-up search and lowered again on network
	 * failure or blank input.
	 */
	private int searchFriendPage = 1;

	private Handler handler = null;

	/**
	 * Starts in friend mode; the search button and searchFirstPage switch it to SEARCH_STATUS, and
	 * only getFirstPageFriends switches it back.
	 */
	private int currentStatus = 1;
	private int FRIEND_STATUS = 1, SEARCH_STATUS = 2;
	/**
	 * BUTTON_SEARCH runs only while the button shows its initial text and leaves the pull header
	 * alone; PULL_SEARCH closes the header when the box is blank.
	 */
	private int BUTTON_SEARCH = 1, PULL_SEARCH = 2;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friendship_and_fans);
		initViews();
		setListener();

		LogUtil.i(LOG_TAG, "onCreate:");

		// Created on the thread running onCreate, so SearchFriendsBiz's messages are handled on
		// the UI thread, where the views may be touched.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// msg.obj is the response text and msg.arg2 the page it answers.
					parseSearchFriendJson((String) msg.obj, msg.arg2);

					break;
				case 1:
					showProgress();
					break;
				case 2:

					// The pull header is closed only when arg1 is 0; progress is hidden in every
					// case.
					if (msg.arg1 == 0) {
						friend_listview.onRefreshComplete();
					}
					hideProgress();
					break;
				case 4:

					Toast.makeText(SearchUserActivity.this, "网络不给力哦...",
							Toast.LENGTH_SHORT).show();
					// Rolls the page back so the next pull-up asks for the same page: a failed
					// page 3 leaves searchFriendPage at 2, and the next pull-up asks for 3 again.
					searchFriendPage--;
					if (friendAdapter.getCount() <= 0) {
						rl_friend_no_friend.setVisibility(View.VISIBLE);
						rl_lv_friend.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 解析搜索好友的结果
	 * 
	 * @param jsonStr
	 * @param page
	 */
	private void parseSearchFriendJson(String jsonStr, int page) {
		LogUtil.i(LOG_TAG, "jsonStr" + ":" + jsonStr);
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			int rCode = jObject.getInt("r_e");
			// Search success is r_e 0; any other code shows r_c as a message.
			if (rCode == 0) {
				LogUtil.i(TAG, "array" + ":" + jObject.getString("r_c"));
				JSONArray jArray = jObject.getJSONArray("r_c");
				LogUtil.i(TAG, "length" + ":" + jArray.length());
				List<Friend> friends = new ArrayList<Friend>();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jBean = jArray.getJSONObject(i);
					Friend friend = new Friend();
					// attention 0 means not followed; any other value marks the user as a friend.
					friend.setFriend(((jBean.getInt("attention") == 0) ? false
							: true));
					friend.setHead_pic(jBean.getString("head_pic"));
					friend.setNickname(jBean.getString("nickname"));
					friend.setUid(jBean.getString("uid"));
					friends.add(friend);
				}

				// friends is never null here. An empty page with nothing on screen shows the
				// no-result layout. With rows on screen it falls through, so page 1 replaces them
				// with the empty list and a later page appends nothing.
				if (friends == null || friends.size() <= 0) {
					if (friendAdapter.getCount() <= 0) {
						rl_friend_no_friend.setVisibility(View.VISIBLE);
						rl_lv_friend.setVisibility(View.GONE);
						return;
					}
				}

				rl_friend_no_friend.setVisibility(View.GONE);
				rl_lv_friend.setVisibility(View.VISIBLE);

				// Page 1 replaces searchList with the new list; later pages add to it, e.g. 10
				// rows then 10 more gives 20.
				if (page == 1) {
					searchList = friends;
				} else {
					searchList.addAll(friends);
				}
				friendAdapter.updateList(searchList);
				friendAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(SearchUserActivity.this, jObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		friend_listview = (PullToRefreshListView) findViewById(R.id.friend_listview);
		friend_listview.setMode(Mode.BOTH);
		friend_listview.onRefreshing(true);
		friend_listview.setOnRefreshListener(this);
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setText("搜索");
		searchBtn.setOnClickListener(this);
		etSearch = (EditText) findViewById(R.id.search_text);
		// list is still null here; rows reach the adapter only through updateList.
		friendAdapter = new FriendAndFansAdapter(SearchUserActivity.this, list,
				imageLoader, options, R.layout.friend_and_fans_item);
		friend_listview.getRefreshableView().setAdapter(friendAdapter);

		rl_friend_no_friend = (RelativeLayout) findViewById(R.id.rl_friend_no_friend);
		rl_lv_friend = (RelativeLayout) findViewById(R.id.rl_lv_friend);
	}

	private void setListener(){

		friend_listview.getRefreshableView().setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<Friend> shown = currentStatus == SEARCH_STATUS ? searchList : list;
				if (shown == null || shown.isEmpty()) {
					return;
				}
				// The pull-to-refresh header takes position 0, hence the minus one. Clicks resolve
				// against the list on screen: search results or the friend list.
				Friend friend = shown.get(position - 1);
				Intent intent = new Intent(SearchUserActivity.this,
						MyHomePageActivity.class);
				intent.putExtra("uid", friend.getUid());
				intent.putExtra("name", friend.getNickname());
				intent.putExtra("pic", friend.getHead_pic());
				startActivity(intent);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// Switching to search mode makes later pulls page through search results rather than
			// friends.
			currentStatus = SEARCH_STATUS;
			searchFirstPage(BUTTON_SEARCH, false);
			break;
		case R.id.rl_search_box:
		{
			// Opens a new instance of this same activity; there is no break, but default only
			// breaks.
			startActivity(new Intent(SearchUserActivity.this, SearchUserActivity.class));
		}
		default:
			break;
		}
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_img:
			 finish();
			break;
		default:
			break;
		}
	}

	private void searchFriends(int type, int page, boolean isRefresh) {
		if (type == BUTTON_SEARCH) {
			// Proceeds only while the button shows the text set in initViews.
			if ("搜索".equals(searchBtn.getText())) {
				String searchContent = etSearch.getText().toString().trim();
				if (TextUtils.isEmpty(searchContent)) {
					Toast.makeText(SearchUserActivity.this, "搜索内容不能为空...", Toast.LENGTH_SHORT).show();
					etSearch.setText("");
				} else {
					// Pending friend-list requests are cancelled so a late friend page cannot
					// overwrite the search results in the adapter.
					if (getFirstHandle != null && !getFirstHandle.isFinished()) {
						getFirstHandle.cancel(true);
					}
					if (getNextHandle != null && !getNextHandle.isFinished()) {
						getNextHandle.cancel(true);
					}
					// The result comes back through handler, not as a return value.
					SearchFriendsBiz.searchFriend(searchContent, page, isRefresh,
							handler);
				}
			}
		} else {
			String searchContent = etSearch.getText().toString().trim();
			if (TextUtils.isEmpty(searchContent)) {
				Toast.makeText(SearchUserActivity.this, "搜索内容不能为空...", Toast.LENGTH_SHORT).show();
				etSearch.setText("");
				// The pull sent nothing: its header closes, and a pull-up's page is asked for again.
				friend_listview.onRefreshComplete();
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
				SearchFriendsBiz.searchFriend(searchContent, page, isRefresh,
						handler);
			}
		}
	}

	/**
	 * 搜索第一页
	 */
	private void searchFirstPage(int type, boolean isRefresh) {
		currentStatus = SEARCH_STATUS;
		// Every first-page search restarts at page 1, so a button search or pull-down drops
		// earlier pages when its response arrives.
		searchFriendPage = 1;
		searchFriends(type, searchFriendPage, isRefresh);
	}

	@Override
	public void onResume() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head_pic)
				// 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.default_head_pic)
				// image连接地址为空时
				.showImageOnFail(R.drawable.default_head_pic)
				// image加载失败
				.cacheInMemory(true)
				// 加载图片时会在内存中加载缓存
				.cacheOnDisc(true)
				// 加载图片时会在磁盘中加载缓存
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.build();
		super.onResume();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (currentStatus == FRIEND_STATUS) {
			getFirstPageFriends(true);
		} else {
			// In search mode, pull-down reruns page 1 with the box's current text.
			searchFirstPage(PULL_SEARCH, true);
		}
		LogUtil.i(TAG, "onPullDownToRefresh->currentStatus:" + currentStatus);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (currentStatus == FRIEND_STATUS) {
			getNextPageFriends();
		} else {
			// Increments before the request; a network failure (message 4) or an empty box
			// decrements it again.
			searchFriendPage++;
			searchFriends(PULL_SEARCH, searchFriendPage, true);
		}
	}

	/**
	 * 获取所有好友第一页
	 */
	private void getFirstPageFriends(final boolean isRefresh) {
		currentStatus = FRIEND_STATUS;

		// A pending first page blocks another one; only a toast is shown.
		if (getFirstHandle != null && !getFirstHandle.isFinished()) {
			Toast.makeText(SearchUserActivity.this, "正在获取好友列表,请稍候...",
					Toast.LENGTH_SHORT).show();
		} else {
			// A pending next page is cancelled so it cannot append onto the list that this first
			// page replaces.
			if (getNextHandle != null && !getNextHandle.isFinished()) {
				getNextHandle.cancel(true);
			}
			if (searchHandle != null && !searchHandle.isFinished()) {
				searchHandle.cancel(true);
			}
			RequestParams params = new RequestParams();
			// The request carries the MD5Utils signature, the uid from NiceUserInfo and page 1.
			params.put("sign", MD5Utils.getSign());
			params.put("uid", NiceUserInfo.getInstance().getUId());
			params.put("page", "1");

			String url = UrlHelper.getAbsoluteUrl("yes/yesGetFriendList");

			LogUtil.i(TAG, "params:" + params);
			LogUtil.i(TAG, "url:" + url);

			getFirstHandle = AsyncHttpRequestUtil.get(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							// A pull uses its header instead of the progress dialog; onFinish
							// closes whichever one was shown.
							if (!isRefresh) {
								showProgress();
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							// 解析json

							parseGetFirstPageJson(content, isRefresh);

						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							Toast.makeText(SearchUserActivity.this, "网络不给力哦...",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {
							// onFinish runs after success or failure, so the dialog or header
							// closes in both cases.
							if (!isRefresh) {
								hideProgress();
							} else {
								friend_listview.onRefreshComplete();
							}
							super.onFinish();
						}

					});
		}
	}

	private void parseGetFirstPageJson(String content, boolean isRefresh) {

		LogUtil.i(LOG_TAG, "content:" + content);

		try {
			JSONObject jObject = new JSONObject(content);
			int rCode = jObject.getInt("r_e");
			if (rCode == 0) {
				String allMessage = jObject.getString("r_c");
				// fastjson maps the r_c array to Friend objects, and the result replaces list
				// entirely.
				list = JSON.parseArray(allMessage, Friend.class);
				// Friend-list paging restarts at page 2, because page 1 is this one.
				pageCounter = new AtomicInteger(2);
				page = 2;
				// An empty first page still resets paging but leaves the adapter's rows as they
				// were.
				if (list.size() > 0) {
					if (isRefresh) {
						friendAdapter.updateList(list);
						friendAdapter.notifyDataSetChanged();
						friend_listview.onRefreshComplete();
					} else {
						friendAdapter.updateList(list);
						friendAdapter.notifyDataSetChanged();
					}
				}
			} else {
				Toast.makeText(
						SearchUserActivity.this, jObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取好友列表的下一页
	 */
	private void getNextPageFriends() {

		// Only one next page runs at a time; a repeat pull-up only shows a toast.
		if (getNextHandle != null && !getNextHandle.isFinished()) {
			Toast.makeText(SearchUserActivity.this, "正在获取好友列表,请稍候...",
					Toast.LENGTH_SHORT).show();
		} else {
			if (getFirstHandle != null && !getFirstHandle.isFinished()) {
				getFirstHandle.cancel(true);
			}
			if (searchHandle != null && !searchHandle.isFinished()) {
				searchHandle.cancel(true);
			}
			RequestParams params = new RequestParams();
			params.put("sign", MD5Utils.getSign());
			params.put("uid", NiceUserInfo.getInstance().getUId());
			// page is 2 right after a first page and grows by one with each successful next page.
			params.put("page", String.valueOf(page));

			String url = UrlHelper.getAbsoluteUrl("yes/yesGetFriendList");

			LogUtil.i(TAG, "params:" + params);
			LogUtil.i(TAG, "url:" + url);

			getNextHandle = AsyncHttpRequestUtil.get(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {

							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							// 解析json
							parseGetNextJson(content);
						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							Toast.makeText(SearchUserActivity.this, "网络不给力哦...",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {
							// The pull header closes whether the page succeeded or failed.
							friend_listview.onRefreshComplete();
							super.onFinish();
						}

					});
		}
	}

	private void parseGetNextJson(String jsonStr) {
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			int rCode = jObject.getInt("r_e");
			// Nonzero r_e: r_c is a message and page is not advanced, so the next pull-up asks for
			// the same page again.
			if (rCode != 0) {
				Toast.makeText(SearchUserActivity.this, jObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			} else {
				String allMessage = jObject.getString("r_c");
				List<Friend> upRefreshList = JSON.parseArray(allMessage,
						Friend.class);
				if (upRefreshList != null) {
					for (int i = 0; i < upRefreshList.size(); i++) {
						// New friends are appended after the rows already loaded into list.
						list.add(upRefreshList.get(i));
					}
				}
				// page advances on every success, even an empty one: with page 2 loaded,
				// pageCounter goes to 3 and page becomes 3.
				page = pageCounter.addAndGet(1);
				friendAdapter.updateList(list);
				friendAdapter.notifyDataSetChanged();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
