/*
 * Lets the user search foods by keyword and loads the results page by page into a pull-to-refresh
 * list. The first keyword comes from the "name" extra, and the search button replaces it with the
 * typed text. getFirstPage and onPullUpToRefresh both start requests through getFood and keep one
 * handle per kind, so a new request of either kind cancels a running one of the other kind. Each
 * response goes to parseFoodListResponseJson, which builds a new adapter every time and carries
 * earlier rows forward for later pages. A tapped row opens DishesTypeItemTagEndActivity with its
 * item.
 */
package net.elnora.nice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import net.elnora.nice.adapters.SearchAdapter;
import net.elnora.nice.bean.FoodItemBean;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 * 
 */
public class SearchActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private Activity mContext;
	private static final String LOG_TAG = "SearchActivity";
	private PullToRefreshListView lv;
	/**
	 * Last page requested: getFirstPage resets it to 1 and a pull-up raises it before each
	 * next-page request.
	 */
	private int currentPage = 1;
	/**
	 * Null until the first applied response, then replaced by a new SearchAdapter on every applied
	 * page.
	 */
	private SearchAdapter adapter;
	/**
	 * These two handles are checked with isFinished, both to block a duplicate request and to
	 * cancel a running request of the other kind.
	 */
	private RequestHandle firstPageHandler;
	private RequestHandle nextPageHandler;
	private String name;
	private Button search_btn;
	private EditText edit_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seacrch_layout);
		mContext = this;
		// Initial search keyword, which onClick overwrites with the typed text.
		name = this.getIntent().getExtras().getString("name");
		search_btn = (Button) findViewById(R.id.type_search_btn);
		edit_name = (EditText) findViewById(R.id.search_text_edit);
		search_btn.setOnClickListener(this);
		initListView();
	}

	private void initListView() {
		lv = (PullToRefreshListView) findViewById(R.id.search_list);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(this);
		lv.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// Fetches page 1 on every resume while nothing is listed, e.g. the first time or after a
		// failed or empty first load; rows already shown are kept when the user returns.
		if (adapter == null || adapter.getCount() == 0) {
			getFirstPage(false);
		}
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext,
				DishesTypeItemTagEndActivity.class);
		// The position is reduced by one before indexing the adapter, so the row at list position
		// 1 opens adapter item 0.
		intent.putExtra("PARTNERS_DYNAMIC_FLAG", adapter.getItem(position - 1));
		mContext.startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getFirstPage(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only one next-page request may run at a time. A repeated pull-up just shows a wait
		// message and ends its own refresh.
		if (nextPageHandler != null && !nextPageHandler.isFinished()) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
			lv.onRefreshComplete();
		} else {
			if (firstPageHandler != null && !firstPageHandler.isFinished()) {
				firstPageHandler.cancel(true);
			}
			// currentPage is raised before the call, so after page 1 the next pull-up asks for
			// page 2.
			nextPageHandler = getFood(++currentPage, this.name, true);
		}
	}

	private void getFirstPage(boolean isRefresh) {
		// Mirror of the pull-up guard. A running first-page request blocks a second one (a pull
		// that it blocks ends its refresh), and a running next-page request is cancelled.
		if (firstPageHandler != null && !firstPageHandler.isFinished()) {
			Toast.makeText(mContext, "正在获取,请稍候...", Toast.LENGTH_SHORT).show();
			if (isRefresh) {
				lv.onRefreshComplete();
			}
		} else {
			if (nextPageHandler != null && !nextPageHandler.isFinished()) {
				nextPageHandler.cancel(true);
			}
			// Reset before the request so that a following pull-up asks for page 2.
			currentPage = 1;
			firstPageHandler = getFood(1, this.name, isRefresh);
		}
	}

	private RequestHandle getFood(final int pageNum, String keyword,
			final boolean isRefresh) {
		RequestParams params = new RequestParams();
		// The keyword goes as "search" and the page number as "limit", e.g. limit=3 for the third
		// page.
		params.put("search", keyword);
		params.put("limit", String.valueOf(pageNum));
		String url = UrlHelper.getAbsoluteUrl("yes/yesSearchFood");
		LogUtil.i(LOG_TAG, params.toString());
		LogUtil.i(LOG_TAG, "url:" + url);
		return AsyncHttpRequestUtil.get(url, params,
				new AsyncHttpResponseHandler() {
					// Shows the progress indicator for the request; success and failure both hide
					// it again.
					public void onStart() {
						SearchActivity.this.showProgress();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, "firstPageHandler -> onSuccess:"
								+ content);
						SearchActivity.this.hideProgress();
						parseFoodListResponseJson(content, pageNum);
						// Only pull-started loads have a refresh header to close; the calls from
						// onResume and onClick pass false.
						if (isRefresh) {
							lv.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						LogUtil.i(LOG_TAG, "firstPageHandler -> onFailure:"
								+ content);
						SearchActivity.this.hideProgress();
						if (isRefresh) {
							lv.onRefreshComplete();
						}
					}
				});

	}

	private void parseFoodListResponseJson(String jsonStr, int pageNum) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A non-zero "r_e" means "r_c" is a message to show; zero means "r_c" is the array of
			// foods.
			int rCode = jsonObject.getInt("r_e");

			if (rCode != 0) {
				Toast.makeText(mContext, jsonObject.getString("r_c"),
						Toast.LENGTH_SHORT).show();
			} else if (rCode == 0) {
				JSONArray jArray = jsonObject.getJSONArray("r_c");
				// An empty page after the first leaves the list unchanged, while an empty first
				// page still goes on to clear it.
				if (jArray.length() != 0 || pageNum == 1) {
					List<FoodItemBean> foods = parseJsonStrToFoodList(jArray);
					if (foods != null && (!foods.isEmpty() || pageNum == 1)) {
						// A first page replaces the list, an empty one too; a later page is
						// appended after the rows already listed.
						for (int i = 0; pageNum > 1 && adapter != null && i < adapter.getCount(); i++) {
							// Example: with 10 rows shown and 3 new ones, the old rows fill
							// indices 0 to 9 and the new rows shift to 10 to 12, giving 13.
							foods.add(i, adapter.getItem(i));
						}
						// A fresh adapter is built and set for each applied page rather than the
						// old one being updated.
						adapter = new SearchAdapter(mContext, foods);
						lv.getRefreshableView().setAdapter(adapter);
					}
				}
			}
		} catch (JSONException e) {
			// A malformed body or a missing key is only logged, and the list stays as it was.
			LogUtil.i(LOG_TAG, "parseMoodListResponseJson->JSONException:"
					+ e.getMessage());
		}
	}

	private List<FoodItemBean> parseJsonStrToFoodList(JSONArray jArray)
			throws JSONException {
		List<FoodItemBean> foods = new ArrayList<FoodItemBean>();
		JSONObject object;
		for (int i = 0; i < jArray.length(); i++) {
			object = jArray.getJSONObject(i);
			LogUtil.i(LOG_TAG, object.toString());
			FoodItemBean bean = new FoodItemBean();
			// food_id arrives as a string and is converted with Integer.parseInt, so it must hold
			// a decimal integer.
			bean.setFood_id(Integer.parseInt(object.getString("food_id")));
			bean.setFood_name(object.getString("food_name"));
			bean.setFood_energy(object.getString("food_energy"));
			bean.setFood_pic(object.getString("food_pic"));
			foods.add(bean);
		}
		return foods;
	}

	@Override
	public void onClick(View v) {
		// A blank or whitespace-only entry only shows a prompt, so no request is made and the
		// previous keyword stays.
		if ("".equals(edit_name.getText().toString().trim())) {
			Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
		} else {
			// 搜索
			name = edit_name.getText().toString().trim();
			// Starts over at page 1 with the new keyword, unless a first-page request is still
			// running, in which case only the wait message appears.
			getFirstPage(false);
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.clean_search_text:
			// Clears only the text field; the current keyword and the listed results are kept.
			edit_name.setText("");
			break;
		}
	}

}
