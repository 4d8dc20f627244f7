/*
 * Shows a question list in a pull-to-refresh view, fetched page by page from
 * NewsApp/getQuestionList with type 1, the user id and a sign value. Every onResume reloads page 1
 * and replaces the rows. Pulling down also reloads page 1, pulling up appends page currentPage +
 * 1, and the retry button reloads page 1. getQuestion builds each request and its handler, which
 * passes the reply to parseListJsonStr and then switches between the list, loading and failure
 * views. The adapter and the first visible row survive a rebuilt view, because initViews reuses
 * the adapter and restores the position saved in onPause.
 */
package net.elnora.nice.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import net.elnora.nice.activity.AllQuestionDetailsActivity;
import net.elnora.nice.adapters.ThinBodyQuestionAnswerAdapter;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.QuestionBean;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问列表界面
 * 
 */
public class TakePartQuestionFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String LOG_TAG = "TakePartQuestionFragment";
	private Context mContext;
	private PullToRefreshListView lv;
	private ThinBodyQuestionAnswerAdapter adapter;
	/**
	 * Last page asked for; reset to 1 whenever page 1 replaces the list.
	 */
	private int currentPage = 1;
	private View mRootView;
	/**
	 * First visible row, saved in onPause and restored in initViews.
	 */
	private int lvFirstViewPosition;

	private View loadingView, loadFailedView;// 加载中，加载失败

	/**
	 * Handles of running requests, checked by the pull callbacks so the same kind of request is
	 * not started twice.
	 */
	private RequestHandle getFirstHandler;
	private RequestHandle getNextHandler;

	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(
				R.layout.zoom_thin_body_question_answer_fragment, null);
		loadingView = mRootView.findViewById(R.id.include_loading);
		loadFailedView = mRootView.findViewById(R.id.include_loading_failed);
		mRootView.findViewById(R.id.bn_refresh).setOnClickListener(this);

		initViews();
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the detail screen refetches page 1 and
		// replaces the rows; isRefresh is false because no pull header is open.
		getQuestion(1, false, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, AllQuestionDetailsActivity.class);
		// The position counts the pull-to-refresh header row, so the adapter item is position
		// minus one.
		intent.putExtra("AllQuestionFragment", adapter.getItem(position - 1));
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// If a page-1 request is already running, the pull is ignored; otherwise any running
		// next-page request is cancelled first so its rows are not appended to the fresh list.
		if (getFirstHandler == null || getFirstHandler.isFinished()) {
			if (getNextHandler != null && !getNextHandler.isFinished()) {
				getNextHandler.cancel(true);
			}
			// isAppend false replaces the rows; isRefresh true closes the pull-down header when
			// the request is done.
			getFirstHandler = getQuestion(1, false, true);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (getNextHandler == null || getNextHandler.isFinished()) {
			if (getFirstHandler != null && !getFirstHandler.isFinished()) {
				getFirstHandler.cancel(true);
			}
			// The page number rises before the request; a failure or an error reply steps it back,
			// a page with no rows does not.
			getNextHandler = getQuestion(++currentPage, true, true);
		} else {
			Toast.makeText(mContext, "正在获取，请稍候...", Toast.LENGTH_SHORT).show();
		}
	}

	private void initViews() {
		lv = (PullToRefreshListView) mRootView
				.findViewById(R.id.lv_thin_body_q_a);
		// The adapter outlives the view, so when the view is rebuilt the rows already loaded
		// reappear at once.
		if (adapter == null) {
			adapter = new ThinBodyQuestionAnswerAdapter(mContext, null);
		}
		lv.getRefreshableView().setAdapter(adapter);
		// Restores the scroll position saved by onPause; it is 0 on first creation.
		lv.getRefreshableView().setSelection(lvFirstViewPosition);

		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(this);
		lv.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onPause() {
		lvFirstViewPosition = lv.getRefreshableView()
				.getFirstVisiblePosition();
		super.onPause();
	}

	/**
	 * 获取提问列表
	 * 
	 * @param limit
	 *            页码
	 * @param isAppend
	 *            true--->追加; false-->覆盖
	 * @param isRefresh
	 */
	private RequestHandle getQuestion(int limit, final boolean isAppend,
			final boolean isRefresh) {
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("type", String.valueOf(1));
		params.put("sign", MD5Utils.getSign());
		// limit carries the page number.
		params.put("limit", String.valueOf(limit));
		String url = UrlHelper.getAbsoluteUrl("NewsApp/getQuestionList");
		LogUtil.i(LOG_TAG, "params:" + params);
		LogUtil.i(LOG_TAG, "url:" + url);
		return AsyncHttpRequestUtil.get(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// The loading view appears only while nothing is shown yet.
						if (adapter == null || adapter.getCount() == 0) {
							lv.setVisibility(View.GONE);
							loadingView.setVisibility(View.VISIBLE);
							loadFailedView.setVisibility(View.GONE);
						}
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, "content:" + content);
						parseListJsonStr(content, isAppend);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						Toast.makeText(mContext, "网络不给力哦...",
								Toast.LENGTH_LONG).show();
						// Only appends raised currentPage, so only they step it back.
						if (isAppend)
							currentPage--;
					}

					@Override
					public void onFinish() {
						if (isRefresh) {
							lv.onRefreshComplete();
						}
						// onFinish follows onSuccess or onFailure, so an empty adapter at this
						// point shows the failure view even after a good but empty reply.
						if (adapter != null && adapter.getCount() != 0) {
							lv.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
							loadFailedView.setVisibility(View.GONE);
						} else {
							lv.setVisibility(View.GONE);
							loadingView.setVisibility(View.GONE);
							loadFailedView.setVisibility(View.VISIBLE);
						}
						super.onFinish();
					}
				});
	}

	private void parseListJsonStr(String jsonStr, boolean isAppend) {
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			String resultCode = jObject.getInt("r_e") + "";
			// r_e is compared as text; any code other than 200000 is an error reply.
			if (resultCode.equals("200000")) {
				JSONArray jArray = jObject.getJSONArray("r_c");
				LogUtil.i(LOG_TAG, "jArray.length:" + jArray.length());
				List<QuestionBean> beans = new ArrayList<QuestionBean>();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject j = jArray.getJSONObject(i);
					QuestionBean bean = new QuestionBean();
					// Every field is required: one that is missing, or a comment_num that is not
					// an int, throws JSONException, and the catch leaves both the list and
					// currentPage as they were.
					bean.setAskTime(j.getString("ask_time"));
					bean.setHeadPicUrl(j.getString("head_pic"));
					bean.setQuestion(j.getString("question"));
					bean.setQuestion_id(j.getString("question_id"));
					bean.setUserId(j.getString("user_id"));
					bean.setUserName(j.getString("user_name"));
					bean.setStatus(j.getString("status"));
					bean.setComm_num(j.getInt("comment_num"));
					beans.add(bean);
				}
				// An empty page leaves the rows as they are.
				if (beans != null && !beans.isEmpty()) {
					if (isAppend) {
						adapter.appendBeans(beans);
					} else {
						adapter.updateList(beans);
						// After a replace, page 1 is the last page loaded; e.g. currentPage goes
						// from 4 to 1, and the next pull-up asks for 2.
						currentPage = 1;
					}
				}
			} else if (isAppend) {
				currentPage--;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retries after a failed load by reloading page 1, which replaces the rows.
		case R.id.bn_refresh:
			// 加载失败，点击重新加载
			getQuestion(1, false, false);
			break;

		default:
			break;
		}
	}
}
