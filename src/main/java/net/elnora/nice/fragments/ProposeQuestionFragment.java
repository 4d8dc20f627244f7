/*
 * Shows the signed-in user's own questions in a pull-to-refresh list, fetched page by page from
 * yes/getMyQuestionLists with the user id and a sign value. onCreateView loads page 1. Pulling
 * down or tapping the retry button reloads page 1, and pulling up asks for currentPage + 1.
 * getQuestionList allows at most one first-page and one next-page request at a time, and starting
 * either kind cancels a running request of the other kind. Both response handlers pass the reply
 * to parseResponseJson, which replaces the adapter's rows for page 1 and appends them otherwise;
 * tapping a row opens AllQuestionDetailsActivity with a QuestionBean built from it.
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
import android.widget.BaseAdapter;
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
import net.elnora.nice.activity.AllQuestionDetailsActivity;
import net.elnora.nice.bean.MyQuestionBean;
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
 * 我的提问列表
 */
public class ProposeQuestionFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String LOG_TAG = "ProposeQuestionFragment";
	private Context mContext;
	private PullToRefreshListView lvAllQuestion;
	private View mRootView;
	private QuestionAdapter adapter;
	/**
	 * Number of the last page asked for; raised before a next-page request, lowered again on
	 * failure or an error reply, and reset to 1 whenever page 1 replaces the list.
	 */
	private int currentPage = 1;
	/**
	 * Compared against 9 in getParams, where it picks the type value sent with each request.
	 */
	private int type;

	private View loadingView, loadFailedView;// 加载中，加载失败
	private TextView tips;
	/**
	 * Handles of the running first-page and next-page requests; getQuestionList checks isFinished
	 * on them so the same kind of request is not started twice.
	 */
	private RequestHandle getFirstHandle;
	private RequestHandle getNextHandle;

	@Override
	public void onAttach(Activity activity) {
		// Stored before onCreateView runs because toasts, the detail intent and the adapter's row
		// inflation all use it.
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
		// Initial load of page 1; isNeedRefresh is false because no pull gesture started it, so
		// there is no refresh header to close.
		getQuestionList(1, false, true);
		return mRootView;
	}

	public void stickOnClick() {
		// Moves the list back to its first row.
		lvAllQuestion.setSelection(0);
	}

	private void initViews() {
		lvAllQuestion = (PullToRefreshListView) mRootView
				.findViewById(R.id.lv_thin_body_q_a);
		// Starts with no rows: passing null makes the adapter create an empty list, which
		// parseResponseJson later fills.
		adapter = new QuestionAdapter(mContext, null);
		lvAllQuestion.setOnItemClickListener(this);
		lvAllQuestion.getRefreshableView().setAdapter(adapter);
		// BOTH enables pull-down for reload and pull-up for the next page, which reach the
		// OnRefreshListener2 callbacks below.
		lvAllQuestion.setMode(PullToRefreshBase.Mode.BOTH);
		lvAllQuestion.setOnRefreshListener(this);
		tips = (TextView) mRootView.findViewById(R.id.no_propose);
	}

	/**
	 * 获取我的问题列表
	 * 
	 * @param num
	 *            页码
	 * @param isNeedRefresh
	 *            结束时是否需要结束下拉刷新
	 * @param isFirstPage
	 */
	private void getQuestionList(int num, final boolean isNeedRefresh,
			final boolean isFirstPage) {
		RequestParams params = getParams(num);
		String url = UrlHelper.getAbsoluteUrl("yes/getMyQuestionLists");
		LogUtil.i(LOG_TAG, "params:" + params);
		LogUtil.i(LOG_TAG, "url:" + url);
		// Page 1 and later pages use separate handles, and a request of one kind cancels a running
		// one of the other kind, so a late append cannot land on a list that a reload has just
		// replaced.
		if (num == 1) {// 首页
			if (getFirstHandle == null || getFirstHandle.isFinished()) {
				if (getNextHandle != null && !getNextHandle.isFinished()) {
					getNextHandle.cancel(true);
				}
				getFirstHandle = getFirstPage(params, url, isNeedRefresh);
				LogUtil.i(LOG_TAG, "getFirst:url->" + url);
				LogUtil.i(LOG_TAG, "getFirst:params->" + params);
			} else {
				// A page-1 request is already running, so this one is dropped and the user is told
				// to wait.
				Toast.makeText(mContext, "正在获取，请稍候...", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			if (getNextHandle == null || getNextHandle.isFinished()) {
				if (getFirstHandle != null && !getFirstHandle.isFinished()) {
					getFirstHandle.cancel(true);
				}
				getNextHandle = getNextPage(params, url, isNeedRefresh,
						isFirstPage);
				LogUtil.i(LOG_TAG, "getNextPage:url->" + url);
				LogUtil.i(LOG_TAG, "getNextPage:params->" + params);
			} else {
				Toast.makeText(mContext, "正在获取，请稍候...", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reload from page 1; true closes the pull-down header when the request finishes.
		getQuestionList(1, true, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// currentPage is bumped before the request is sent and is stepped back when the server
		// answers with a non-200000 code or the request fails, so only an empty page leaves it
		// advanced; the next pull-up then asks for the page after that.
		getQuestionList(++currentPage, true, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (type != 9) {
			Intent toDetailActivity = new Intent(mContext,
					AllQuestionDetailsActivity.class);
			// The list counts the pull-to-refresh header as row 0, so the adapter index is
			// position minus one; tapping row 2 reads adapter item 1.
			toDetailActivity.putExtra("AllQuestionFragment",
					toQuestionBean((MyQuestionBean) adapter.getItem(position - 1)));
			startActivity(toDetailActivity);
		} else {
			Intent toDetailActivity = new Intent(mContext,
					AllQuestionDetailsActivity.class);
			toDetailActivity.putExtra("AllQuestionFragment",
					toQuestionBean((MyQuestionBean) adapter.getItem(position - 1)));
			startActivity(toDetailActivity);
		}
	}

	/** The detail screen reads a QuestionBean: one of the user's own questions as such. */
	private QuestionBean toQuestionBean(MyQuestionBean myQuestion) {
		QuestionBean bean = new QuestionBean();
		bean.setQuestion_id(myQuestion.getQuestionId());
		bean.setStatus(myQuestion.getStatus());
		// The parsed rows carry no user id, so the owner is taken from the signed-in user.
		bean.setUserId(NiceUserInfo.getInstance().getUId());
		return bean;
	}

	/**
	 * 获取首页数据
	 * 
	 * @param params
	 * @param url
	 * @param isNeedRefresh
	 *            是否需要刷新标记
	 * @return
	 */
	private RequestHandle getFirstPage(RequestParams params, String url,
			final boolean isNeedRefresh) {
		return AsyncHttpRequestUtil.get(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						LogUtil.i(LOG_TAG, "onStart:");
						// The loading view appears only while the list is empty; with rows on
						// screen, a reload leaves them visible.
						if (adapter == null || adapter.getCount() == 0) {
							lvAllQuestion.setVisibility(View.GONE);
							loadingView.setVisibility(View.VISIBLE);
							loadFailedView.setVisibility(View.GONE);
						}
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, "getFirstPage content:" + content);
						// Parsed as a replacement and as a first page, whatever isFirstPage the
						// caller passed to getQuestionList.
						parseResponseJson(content, false, true);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
					}

					@Override
					public void onFinish() {
						// onFinish runs after onSuccess or onFailure, so the visibility set here
						// is what stays on screen: rows in the adapter show the list, and an empty
						// adapter shows the failure view, even after a good but empty reply.
						if (isNeedRefresh) {
							lvAllQuestion.onRefreshComplete();
						}
						if (adapter != null && adapter.getCount() != 0) {
							lvAllQuestion.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
							loadFailedView.setVisibility(View.GONE);
						} else {
							lvAllQuestion.setVisibility(View.GONE);
							loadingView.setVisibility(View.GONE);
							loadFailedView.setVisibility(View.VISIBLE);
						}
						super.onFinish();
					}
				});
	}

	private RequestHandle getNextPage(RequestParams params, String url,
			final boolean isNeedRefresh, final boolean isFirstPage) {
		return AsyncHttpRequestUtil.get(url, params,
				new AsyncHttpResponseHandler() {

					// Unlike the first-page handler, this one leaves the views as they are while
					// the next page loads.
					@Override
					public void onStart() {
						LogUtil.i(LOG_TAG, "onStart:");
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, "getNextPage content:" + content);
						// Appended to the existing rows; the page number was already raised by
						// onPullUpToRefresh before this request.
						parseResponseJson(content, true, isFirstPage);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						Toast.makeText(mContext, "网络不给力哦...", Toast.LENGTH_SHORT)
								.show();
						// Undoes the increment from onPullUpToRefresh so the next pull-up asks for
						// the same page again; e.g. page 3 fails, currentPage goes from 3 back to
						// 2, and the next pull-up requests 3.
						currentPage--;
					}

					@Override
					public void onFinish() {
						if (isNeedRefresh) {
							lvAllQuestion.onRefreshComplete();
						}
						super.onFinish();
					}
				});
	}

	/**
	 * 解析数据
	 * 
	 * @param jsonStr
	 * @param isAppend
	 *            true--->补充; false-->覆盖
	 */
	private void parseResponseJson(String jsonStr, boolean isAppend,
			boolean isFirstPage) {
		try {
			// The tip and the list are reset before parsing, so a tip shown by an earlier error
			// reply does not stay after a good one.
			tips.setVisibility(View.GONE);
			lvAllQuestion.setVisibility(View.VISIBLE);
			JSONObject jObject = new JSONObject(jsonStr);
			// r_e is read as an int and compared as text; any code other than 200000 is an error
			// reply whose r_c holds a message instead of rows.
			String resultCode = jObject.getInt("r_e") + "";
			if (resultCode.equals("200000")) {
				JSONArray jArray = jObject.getJSONArray("r_c");
				LogUtil.i(LOG_TAG, "jArray.length:" + jArray.length());
				List<MyQuestionBean> beans = new ArrayList<MyQuestionBean>();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonBean = jArray.getJSONObject(i);
					MyQuestionBean bean = new MyQuestionBean();
					// Every field is required: a missing one makes getString throw JSONException,
					// and the catch below drops the whole page without touching the list.
					bean.setQuestionId(jsonBean.getString("question_id"));
					bean.setStatus(jsonBean.getString("status"));
					bean.setTime(jsonBean.getString("time"));
					bean.setTitle(jsonBean.getString("title"));
					beans.add(bean);
				}
				// An empty array leaves the adapter untouched, so an empty later page keeps the
				// rows already shown.
				if (beans != null && !beans.isEmpty()) {
					lvAllQuestion.getRefreshableView().setVisibility(View.VISIBLE);
					if (isAppend) {
						adapter.appendBeans(beans);
					} else {
						adapter.updateList(beans);
						// After a replace, page 1 is the last page loaded; e.g. after pages 1 to
						// 3, a pull-down reload sets currentPage from 3 back to 1.
						currentPage = 1;
					}
				} else {
					// Only an empty first page hides the inner list; an empty later page changes
					// nothing on screen.
					if (isFirstPage) {
						lvAllQuestion.getRefreshableView()
								.setVisibility(View.GONE);
					}
				}
			} else {
				if (isFirstPage) {
					lvAllQuestion.getRefreshableView()
							.setVisibility(View.GONE);
					tips.setVisibility(View.VISIBLE);
					lvAllQuestion.setVisibility(View.GONE);
				}
				String msg = jObject.getString("r_c");
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				// Steps back the page raised for this request, but never below zero.
				if (currentPage != 0) {
					currentPage--;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private RequestParams getParams(int page) {
		RequestParams params = new RequestParams();
		// limit carries the page number, not a row count.
		params.put("limit", String.valueOf(page));
		params.put("uid", NiceUserInfo.getInstance().getUId());
		// type is sent as 9 when the field holds 9 and as 10 for any other value.
		params.put("type", String.valueOf(type != 9 ? 10 : 9));
		params.put("sign", MD5Utils.getSign());
		return params;
	}

	/**
	 * Row adapter over MyQuestionBean entries, filled by the response handlers through updateList
	 * and appendBeans.
	 */
	class QuestionAdapter extends BaseAdapter {

		private List<MyQuestionBean> beans;
		private Context mContext;

		public QuestionAdapter(Context mContext, List<MyQuestionBean> list) {
			this.mContext = mContext;
			updateList(list);
		}

		/**
		 * 不会追加数据
		 * 
		 * @param list
		 */
		public void updateList(List<MyQuestionBean> list) {
			// A non-null list is kept as given, not copied, so appendBeans later grows that same
			// list; null keeps the current rows, or on the first call creates an empty list so
			// getCount never sees null.
			if (list != null) {
				beans = list;
			} else if (beans == null) {
				beans = new ArrayList<MyQuestionBean>();
			}
			notifyDataSetChanged();
		}

		/**
		 * 追加数据
		 * 
		 * @param list
		 */
		public void appendBeans(List<MyQuestionBean> list) {
			// The constructor has already run updateList, so beans is never null here.
			if (list != null) {
				beans.addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated and its three text views are cached in its tag; a recycled row
			// reuses the cached views instead of looking them up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.zoom_my_all_thin_question_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title_my_all_thin_question_item);
				viewHolder.tvState = (TextView) convertView
						.findViewById(R.id.tv_state_my_all_thin_question_item);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time_my_all_thin_question);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MyQuestionBean bean = beans.get(position);
			viewHolder.tvTitle.setText(bean.getTitle());
			viewHolder.tvState.setText(bean.getStatus());
			viewHolder.tvTime.setText(bean.getTime());
			// The status text picks the badge background: 已回答 gets my_question_state_bg_no_ok, and
			// every other value gets my_question_state_bg_ok.
			if ("已回答".equals(bean.getStatus())) {
				viewHolder.tvState
						.setBackgroundResource(R.color.my_question_state_bg_no_ok);
			} else {
				viewHolder.tvState
						.setBackgroundResource(R.color.my_question_state_bg_ok);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvState;
			TextView tvTime;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retries after a failed load by asking for page 1 again; false is passed because no pull
		// header is open to close.
		case R.id.bn_refresh:
			// 加载失败，点击重新加载
			getQuestionList(1, false, false);
			break;

		default:
			break;
		}
	}
}
