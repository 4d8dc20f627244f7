/*
 * Shows the signed-in user's record history: on resume it requests yes/getRecordLists and, when
 * the server answers with r_e 200000 and a non-empty r_c array, turns each element into a
 * HistoryRecordBean and binds them to a RecordHistoryAdapter, hiding the tips view. getHistory
 * starts the request, its success callback hands the body to parseHistortRecordList, and that
 * calls parseJSONList to fill history before the adapter is built from it. A title button opens
 * the secondary menu of the sliding menu set up in onCreate.
 */
package net.elnora.nice.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.RecordHistoryAdapter;
import net.elnora.nice.bean.HistoryRecordBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordHistoryActivity extends BaseActivity {

	private static final String LOG_TAG = "RecordHistoryActivity";

	private ListView list;
	private List<HistoryRecordBean> history;
	private RecordHistoryAdapter adapter;
	private TextView tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_history_layout);

		list = (ListView) findViewById(R.id.record_history_list);
		tips = (TextView) findViewById(R.id.history_tips);
		initSlidingMenu();
	}

	@Override
	protected void onResume() {
		// The list is fetched only while nothing has been shown, so returning to a filled screen
		// makes no new request.
		if (adapter == null || adapter.getCount() == 0) {
			getHistory();
		}
		super.onResume();
	}

	private void getHistory() {
		NiceUserInfo info = NiceUserInfo.getInstance();

		RequestParams params = new RequestParams();
		params.put("uid", info.getUId());
		params.put("sign", MD5Utils.getSign());

		String url = UrlHelper.getAbsoluteUrl("yes/getRecordLists");
		Log.i(LOG_TAG, "params:" + params);
		Log.i(LOG_TAG, "url:" + url);

		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.e(LOG_TAG, "HistoryRecord->onStart()");
				showProgress();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(LOG_TAG, "HistoryRecord->onSuccess():" + content);
				hideProgress();
				parseHistortRecordList(content);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Log.i(LOG_TAG, "HistoryRecord->onFailure():"
						+ error.getMessage());
				// A failed request only ends the progress; no message is shown and the tips stay
				// visible.
				hideProgress();
			}

		});
	}

	private void parseHistortRecordList(String JSONstr) {
		try {
			JSONObject jsonObject = new JSONObject(JSONstr);
			int rCode = jsonObject.getInt("r_e");
			if (rCode != 200000) {
				// On any other code r_c is read as a message string and shown as a toast; the list
				// is left as it was.
				Toast.makeText(this, jsonObject.getString("r_c"), Toast.LENGTH_LONG).show();
			} else if (rCode == 200000) {
				JSONArray jArray = jsonObject.getJSONArray("r_c");
				// On an empty array the tips stay and the adapter stays null, so the next onResume
				// fetches again.
				if (jArray.length() == 0) {
					return;
				} else {
					tips.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					// history is filled before the adapter is built from it; a JSONException on
					// any element aborts the whole parse, so no adapter is set and the next
					// onResume fetches again.
					parseJSONList(jArray);
					adapter = new RecordHistoryAdapter(this, history);
					list.setAdapter(adapter);
				}
			}
		} catch (JSONException e) {
			Log.i(LOG_TAG, "parseHistortRecordList->JSONException:"
					+ e.getMessage());
		}
	}

	private void parseJSONList(JSONArray jArray) throws JSONException {
		// Each parse starts a fresh list, so repeated fetches do not accumulate entries.
		history = new ArrayList<HistoryRecordBean>();
		for (int i = 0; i < jArray.length(); i++) {
			// 拿出json_obj 对象
			JSONObject object = jArray.getJSONObject(i);
			Log.i(LOG_TAG, object.toString());

			HistoryRecordBean bean = new HistoryRecordBean();

			bean.setBmr(object.getString("bmr"));
			bean.setProgress_id(object.getString("progress_id"));
			bean.setWeight(object.getString("weight"));
			bean.setDeplete_heat(object.getString("deplete_heat"));
			// result arrives as a string and is stored as an int, while every other field stays a
			// string.
			bean.setResult(Integer.parseInt(object.getString("result")));
			bean.setIntake_heat(object.getString("intake_heat"));
			bean.setTime(object.getString("time"));
			history.add(bean);
		}
	}

	public void doClick(View v){
		switch (v.getId()){
			case R.id.record_history_title_back:
				finish();
				break;
			case R.id.img_title_more_home:
				// sm is checked for null before the secondary menu is opened.
				if (sm != null){
					sm.showSecondaryMenu();
				}
				break;
		}
	}
}
