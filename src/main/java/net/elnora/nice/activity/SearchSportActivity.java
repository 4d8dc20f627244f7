/*
 * Searches sports by keyword and lists the results in a pull-to-refresh list that loads further
 * pages on pull-up. The keyword starts as the launching intent's "name" extra and is replaced by
 * the edit box text on a search click. onResume loads page one whenever nothing is shown.
 * First-page and next-page requests each keep a handle: a second request of the same kind is
 * refused with a toast, and starting one cancels a pending request of the other kind. Responses go
 * through parseSportListResponseJson, which rebuilds the adapter, and tapping a row opens
 * RecordSportActivity.
 */
package net.elnora.nice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.SearchSportAdapter;
import net.elnora.nice.bean.SportTypeBean;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSportActivity extends BaseActivity implements
		OnRefreshListener2<ListView>, OnItemClickListener,OnClickListener {
	private static final String LOG_TAG = "SearchSportActivity";
	private Activity mContext;

	/**
	 * Handles of the latest first-page and next-page requests; isFinished on them decides whether
	 * a new request may start, and cancel stops a pending one of the other kind.
	 */
	private RequestHandle firstPageHandler, nextPageHandler;

	/**
	 * Page last requested: set to 1 by getFirstPage and raised before each pull-up request; a
	 * failed or empty page does not lower it again.
	 */
	private int currentPage = 1;

	private Button search_btn;

	private String name;

	private PullToRefreshListView lv;

	private SearchSportAdapter adapter;

	private EditText edit_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seacrch_layout);
		mContext = this;
		// getExtras() is dereferenced directly, so the launching intent must carry extras; the
		// "name" extra becomes the first keyword.
		name = this.getIntent().getExtras().getString("name");
		search_btn = (Button) findViewById(R.id.type_search_btn);
		edit_name=(EditText)findViewById(R.id.search_text_edit);
		search_btn.setOnClickListener(this);
		initListView();

	}

	private void initListView() {
		lv = (PullToRefreshListView) findViewById(R.id.search_list);
		// BOTH lets pull-down reload page one and pull-up fetch the next page.
		lv.setMode(Mode.BOTH);
		lv.setOnRefreshListener(this);
		lv.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// Loads only when the list is empty, so coming back from RecordSportActivity keeps the
		// current results and page.
		if (adapter == null || adapter.getCount() == 0) {
			getFirstPage(false);
		}
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, RecordSportActivity.class);
		// Position 0 of the refreshable view is the pull-to-refresh header, so tapping the first
		// result gives position 1 and adapter item 0.
		intent.putExtra("group_id", adapter.getItem(position - 1));
		mContext.startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// isRefresh is true so the response handler closes the pull header.
		getFirstPage(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only one next-page request runs at a time; a second pull-up while one is pending just
		// shows a notice and ends its own refresh.
		if (nextPageHandler != null && !nextPageHandler.isFinished()) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
			lv.onRefreshComplete();
		} else {
			if (firstPageHandler != null && !firstPageHandler.isFinished()) {
				// Cancelling the first page keeps a late page-one response from replacing the list
				// after this page has been appended.
				firstPageHandler.cancel(true);
			}
			// The page counter is sent as "limit", and a later page is appended to the list.
			nextPageHandler = getSport(++currentPage, name, true);
		}

	}

	/**
	 * Resets paging to 1 and cancels any pending next-page request; a first-page request already
	 * in flight blocks a new one, and a pull that it blocks ends its refresh.
	 */
	private void getFirstPage(boolean isRefresh) {
		if (firstPageHandler != null && !firstPageHandler.isFinished()) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
			if (isRefresh) {
				lv.onRefreshComplete();
			}
		} else {
			if (nextPageHandler != null && !nextPageHandler.isFinished()) {
				nextPageHandler.cancel(true);
			}
			currentPage = 1;
			firstPageHandler = getSport(1, name, isRefresh);
		}
	}

	private RequestHandle getSport(final int limit, String keyword,
			final boolean isRefresh) {

		RequestParams params = new RequestParams();
		params.put("keywords", keyword);
		params.put("limit", String.valueOf(limit));

		String url = UrlHelper.getAbsoluteUrl("yes/searchSport");
		LogUtil.i(LOG_TAG, params.toString());
		LogUtil.i(LOG_TAG, "url:" + url);

		// The caller stores the returned handle; onStart shows progress for pull and non-pull
		// requests alike, and both onSuccess and onFailure hide it.
		return AsyncHttpRequestUtil.get(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgress();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, "firstPageHandler -> onSuccess:"
								+ content);
						hideProgress();
						// limit tells the parser whether this is page one, which replaces the
						// list, or a later page, which is appended.
						parseSportListResponseJson(content, limit);
						if (isRefresh) {
							lv.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						LogUtil.i(LOG_TAG, "firstPageHandler -> onFailure:"
								+ content);
						hideProgress();
						// A failure leaves the list and currentPage as they are.
						if (isRefresh) {
							lv.onRefreshComplete();
						}
					}

				});
	}

	/**
	 * A code of 200000 means success with "r_c" as the result array; any other code treats "r_c"
	 * as a message and toasts it. An empty first page empties the list; an empty later page leaves
	 * it unchanged.
	 */
	private void parseSportListResponseJson(String jsonStr, int limit) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			int rCode = jsonObject.getInt("r_e");
			if (rCode != 200000) {
				Toast.makeText(mContext, jsonObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			} else if (rCode == 200000) {
				JSONArray jArray = jsonObject.getJSONArray("r_c");
				// Example: page 3 with an empty array returns here and keeps the list; page 1 with
				// an empty array goes on and sets an empty adapter, clearing the list.
				if (jArray.length() == 0 && limit > 1) {
					return;
				} else {
					// 解析json数据
					List<SportTypeBean> sports = parseJsonStrToSportList(jArray);
					if (sports == null || sports.isEmpty() && limit > 1) {
						return;
					}
					// For pages above 1, existing items are inserted at indices 0 to n-1 ahead of
					// the new ones, so with 10 shown and 10 received the new list holds the old 10
					// and then the new 10. For page 1 the loop does not run, so the result
					// replaces the list.
					for (int i = 0; limit > 1 && adapter != null && i < adapter.getCount(); i++) {
						sports.add(i, adapter.getItem(i));
					}
					adapter = new SearchSportAdapter(mContext, sports);
					lv.getRefreshableView().setAdapter(adapter);
				}
			}
		} catch (JSONException e) {
			LogUtil.i(LOG_TAG, "parseMoodListResponseJson->JSONException:"
					+ e.getMessage());
		}
	}

	/**
	 * Each element must have all seven keys, or a JSONException ends parsing and the caller logs
	 * it with the list unchanged. "time" and "heat" must be digit strings for Integer.parseInt,
	 * and its NumberFormatException is not caught by the caller's JSONException catch.
	 */
	private List<SportTypeBean> parseJsonStrToSportList(JSONArray jArray)
			throws JSONException {
		List<SportTypeBean> sports = new ArrayList<SportTypeBean>();

		for (int i = 0; i < jArray.length(); i++) {
			JSONObject object = jArray.getJSONObject(i);
			LogUtil.i(LOG_TAG, object.toString());
			SportTypeBean bean = new SportTypeBean();
			bean.setSport_Id(object.getString("sport_id"));
			bean.setGroup_Id(object.getString("group_id"));
			bean.setSmallImagePath(object.getString("small_img"));
			bean.setBigImagePath(object.getString("big_img"));
			bean.setSportName(object.getString("sport_name"));
			bean.setTime(Integer.parseInt(object.getString("time")));
			bean.setHeat(Integer.parseInt(object.getString("heat")));
			sports.add(bean);
		}

		return sports;
	}

	@Override
	public void onClick(View v) {
		LogUtil.e(LOG_TAG, "點到了");
		// Blank or whitespace-only input only shows a toast. Otherwise the trimmed text becomes
		// the keyword for this page and every later page, and page one loads without a pull
		// header.
		if("".equals(edit_name.getText().toString().trim())){
			Toast.makeText(SearchSportActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
		}else{
			name = edit_name.getText().toString().trim();
			getFirstPage(false);
		}
	}

	/**
	 * Only clears the edit box; the keyword in name and the shown results stay until the next
	 * search click.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.clean_search_text:
			edit_name.setText("");
			break;
		}
	}
}
