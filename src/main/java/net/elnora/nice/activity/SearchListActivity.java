/*
 * Shows search results for a keyword passed in the "keyword" extra, loaded page by page from
 * newsApp/searchNews into a pull-to-refresh list. getFirstPage (called on start while the list is
 * empty, and on pull-down) and onPullUpToRefresh both go through getSearchList. One request handle
 * is kept per kind, so a new request cancels a running one of the other kind. parseSearchListJson
 * replaces the adapter's rows for a first page and appends them for later pages, and it switches
 * between the list and a tip view. Opening a result needs a logged-in user; otherwise a login
 * dialog appears.
 */
package net.elnora.nice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import net.elnora.nice.adapters.LossWeightKnowledgeAdapter;
import net.elnora.nice.bean.LossWeightKnowledgeBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.UrlHelper;
import net.elnora.nice.widget.LoginDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索列表
 * 
 */
public class SearchListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	private Activity mContext;
	private static final String LOG_TAG = "SearchListActivity";
	private PullToRefreshListView lv;
	private int currentPage = 1;
	/**
	 * Created once with no rows in initList and then kept; results reach it through updatelist or
	 * append.
	 */
	private LossWeightKnowledgeAdapter adapter;
	private RequestHandle firstPageHandler;
	private RequestHandle nextPageHandler;
	private String keyword;
	private TextView title, tip;
	/**
	 * First visible row, recorded in onPause and passed to setSelection when initList runs.
	 */
	private int lvFirstViewPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_question_list_layout);
		mContext = this;
		// Shown as the title and sent with every request; it stays the same for the life of this
		// screen.
		keyword = this.getIntent().getExtras().getString("keyword");
		initList();
	}

	private void initList() {

		lv = (PullToRefreshListView) findViewById(R.id.search_question_list);
		if (adapter == null) {
			adapter = new LossWeightKnowledgeAdapter(this, null);
		}
		lv.getRefreshableView().setAdapter(adapter);
		lv.getRefreshableView().setSelection(lvFirstViewPosition);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(this);
		lv.getRefreshableView().setOnItemClickListener(this);
		title = (TextView) this.findViewById(R.id.search_title);
		title.setText(keyword);
		tip = (TextView) this.findViewById(R.id.tip);
	}

	@Override
	protected void onStart() {
		// onStart runs each time the screen becomes visible, so returning while the list is still
		// empty (after a failed or empty first load) retries page 1.
		if (adapter == null || adapter.getCount() == 0) {
			getFirstPage(false);
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		lvFirstViewPosition = lv.getRefreshableView()
				.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 进入详情
		// 判断是否已经注册
		if ("0".equals(NiceUserInfo.getInstance().getUId())) {
			// A uid of "0" marks a user who is not logged in, and the dialog then takes the place
			// of the detail screen.
			LoginDialog dialog = new LoginDialog(mContext);
			dialog.show();
			return;
		} else {
			// Minus one maps the list position to an adapter index, so list position 1 opens item
			// 0.
			LossWeightKnowledgeBean bean = adapter.getItem(position - 1);
			Intent intent = new Intent(mContext,
					LossWeightKnowledgeDetailsActivity.class);
			// The bean is stored under the text form of its serialVersionUID, so the detail screen
			// must read it with that same key.
			intent.putExtra(
					String.valueOf(LossWeightKnowledgeBean
							.getSerialversionuid()), bean);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getFirstPage(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		LogUtil.i(LOG_TAG, "onPullUpToRefresh");
		// A pull-up while a next-page request is still running only shows the wait message.
		if (nextPageHandler != null && !nextPageHandler.isFinished()) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
		} else {
			if (firstPageHandler != null && !firstPageHandler.isFinished()) {
				firstPageHandler.cancel(true);
			}
			// Pre-increment: with page 1 shown this asks for page 2, and the results are appended
			// and the pull header is closed.
			nextPageHandler = getSearchList(++currentPage, keyword, true, true);
		}
	}

	private void getFirstPage(boolean isRefresh) {
		if (firstPageHandler != null && !firstPageHandler.isFinished()) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
			// The running request may be onStart's, which leaves the refresh header open.
			if (isRefresh)
				lv.onRefreshComplete();
		} else {
			if (nextPageHandler != null && !nextPageHandler.isFinished()) {
				nextPageHandler.cancel(true);
			}
			currentPage = 1;
			// isAppend is false here, so the response replaces the rows and scrolls back to the
			// top.
			firstPageHandler = getSearchList(1, keyword, isRefresh, false);
		}
	}

	private RequestHandle getSearchList(int pageNum, String keyword,
			final boolean isRefresh, final boolean isAppend) {
		NiceUserInfo info = NiceUserInfo.getInstance();
		RequestParams params = new RequestParams();
		// Each search carries the current user's uid; a null keyword would be sent as the text
		// "null" because of String.valueOf.
		params.put("uid", info.getUId());
		params.put("keyword", String.valueOf(keyword));
		// Page numbers start at 1. The first page resets the counter, pull-up increments it and a
		// failed pull-up takes it back.
		params.put("page", String.valueOf(pageNum));
		String url = UrlHelper.getAbsoluteUrl("newsApp/searchNews");
		LogUtil.i(LOG_TAG, params.toString());
		LogUtil.i(LOG_TAG, "url:" + url);
		return AsyncHttpRequestUtil.get(url, params,
				new AsyncHttpResponseHandler() {
					// Only shows the progress indicator; it is hidden again on success, on failure
					// and in onFinish.
					public void onStart() {
						showProgress();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, "firstPageHandler -> onSuccess:"
								+ content);
						hideProgress();
						// The refresh header is not closed here, because onFinish does that for
						// both outcomes.
						parseSearchListJson(content, isAppend);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						LogUtil.i(LOG_TAG, "firstPageHandler -> onFailure:"
								+ content);
						hideProgress();
						if (isAppend)
							currentPage--;
					}

					@Override
					public void onFinish() {
						if (isRefresh) {
							lv.onRefreshComplete();
						}
						hideProgress();
						super.onFinish();
					}

				});
	}

	private void parseSearchListJson(String json, boolean isAppend) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int rCode = jsonObject.getInt("r_e");
			// This endpoint signals success with "r_e" 200000. On any other code "r_c" is shown as a
			// message, and for a first page the tip view replaces the list.
			if (rCode != 200000) {
				if (!isAppend) {
					tip.setVisibility(View.VISIBLE);
					// For a first page the tip view takes the list's place; a failed later page
					// keeps the rows already shown.
					lv.setVisibility(View.GONE);
				}
				Toast.makeText(mContext, jsonObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			} else if (rCode == 200000) {
				// Any success code restores the list and hides the tip, even when the array turns
				// out to be empty.
				tip.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				JSONArray jArray = jsonObject.getJSONArray("r_c");
				// An empty array changes nothing: a first page keeps whatever rows were shown
				// before, and a later page adds none.
				if (jArray.length() != 0) {
					List<LossWeightKnowledgeBean> lists = parseJson(jArray);
					if (lists != null && !lists.isEmpty()) {
						if (isAppend) {
							adapter.append(lists);
						} else {
							adapter.updatelist(lists);
							lv.getRefreshableView().setSelection(0);
						}
					}
				}
			}
		} catch (JSONException e) {
			// A malformed body or a missing key is only logged, and the visible rows stay as they
			// were.
			LogUtil.i(LOG_TAG, "parseMoodListResponseJson->JSONException:"
					+ e.getMessage());
		}
	}

	// 解析搜索结果
	private List<LossWeightKnowledgeBean> parseJson(JSONArray jArray)
			throws JSONException {
		List<LossWeightKnowledgeBean> lists = new ArrayList<LossWeightKnowledgeBean>();
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject object = jArray.getJSONObject(i);
			LossWeightKnowledgeBean bean = new LossWeightKnowledgeBean();
			// Counts are read and kept as strings, and only digg_status is read as an int; any
			// missing key throws and abandons the whole page.
			bean.setNewsId(object.getString("news_id"));
			bean.setSummary(object.getString("summary"));
			bean.setTitle(object.getString("title"));
			bean.setDiggNum(object.getString("digg_num"));
			bean.setViewNum(object.getString("view_num"));
			bean.setCommentNum(object.getString("comment_num"));
			bean.setDiggStatus(object.getInt("digg_status"));
			lists.add(bean);
		}
		return lists;
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search_back:
			// Closes the results screen.
			finish();
			break;
		}
	}

}
