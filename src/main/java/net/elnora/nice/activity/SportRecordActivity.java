/*
 * Shows the signed-in user's sport records for one date, lets the user pick another date, delete a
 * record by long press, or go to a sport search. The date button's text is the shared state: init
 * seeds it, the date picker overwrites it, and every load and delete reads it back as the request
 * date. getSportList sends the request, parseSportRecordList picks between the tips view and the
 * list from the response code, and parseJSONList rebuilds sportList, which then backs a new
 * adapter. After a delete succeeds, the same date is fetched again so the list matches the server.
 */
package net.elnora.nice.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.RecordSportListAdapter;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.SportRecordBean;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.DateUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动记录界面
 */
public class SportRecordActivity extends BaseActivity
implements AdapterView.OnItemLongClickListener{

	private static final String LOG_TAG = "RecordSportActivity";

	/**
	 * Id passed to showDialog and matched in onCreateDialog; it is the only id for which
	 * onCreateDialog builds a dialog.
	 */
	private static final int DATE_DIALOG = 0;
	/**
	 * Set each time the date dialog is created and used only to seed the picker with today's year,
	 * month and day.
	 */
	private Calendar calendar = null;

	private Button record_sport_date;

	private EditText edit;

	private TextView tips;

	private ListView record_sport_list;
	/**
	 * Replaced, not cleared, on each successful parse; delete finds records through the adapter by
	 * list position, so adapter and list must stay in step.
	 */
	private List<SportRecordBean> sportList;
	/**
	 * Null until the first response with code 200000 is parsed; onResume treats null like an empty
	 * list and fetches.
	 */
	private RecordSportListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sport_record_layout);

		init();
	}

	private void init() {
		record_sport_date = (Button) findViewById(R.id.record_sport_date);
		// Seeds the date text that onResume reads for the first fetch, so init must run in
		// onCreate before onResume.
		record_sport_date.setText(DateUtils.getCurrentDate());

		edit = (EditText) findViewById(R.id.edit_search);

		tips = (TextView) findViewById(R.id.sport_tips);

		record_sport_list = (ListView) findViewById(R.id.record_sport_list);
		// Long presses go to this activity's onItemLongClick, which offers to delete the pressed
		// record.
		record_sport_list.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		// The list is fetched again only when nothing is shown yet, so coming back from another
		// screen keeps the date the user picked; a date with no records leaves the count at zero
		// and reloads that date's list.
		if (null == adapter || adapter.getCount() == 0) {
			getSportList(record_sport_date.getText().toString());
		}

		super.onResume();
	}

	/**
	 * Sends uid, sign and the given date as a GET request. The progress indicator is shown on
	 * start and hidden on both success and failure, and only a success reaches the parser, so a
	 * network failure leaves whatever list was already shown.
	 */
	private void getSportList(String date) {
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("sign", MD5Utils.getSign());
		params.put("date", date);
		final String url = UrlHelper.getAbsoluteUrl("yes/getMySportRecordLists");

		Log.i(LOG_TAG, "params:" + params);
		Log.i(LOG_TAG, "url:" + url);
		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				Log.e(LOG_TAG, "getSportList->onStart()");
				showProgress();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(LOG_TAG, "getSportList->onSuccess():" + content);
				hideProgress();
				parseSportRecordList(content);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				Log.i(LOG_TAG, "getSportList->onFailure():" + error.getMessage());
				hideProgress();
			}
		});
	}

	/**
	 * Response code 200000 means success: the tips view is hidden and the list shown with the
	 * parsed r_c array. Any other code shows the tips view and hides the list without touching
	 * adapter, so the old adapter stays attached but unseen. A JSON error is only logged.
	 */
	private void parseSportRecordList(String JSONstr) {
		try {
			JSONObject jsonObject = new JSONObject(JSONstr);
			int rCode = jsonObject.getInt("r_e");
			if (rCode != 200000) {
				tips.setVisibility(View.VISIBLE);
				record_sport_list.setVisibility(View.GONE);
			} else if (rCode == 200000) {
				tips.setVisibility(View.GONE);
				record_sport_list.setVisibility(View.VISIBLE);
				JSONArray jArray = jsonObject.getJSONArray("r_c");
				// Must run before the adapter is built, since it creates the sportList the adapter
				// wraps.
				parseJSONList(jArray);
				// A fresh adapter is built over the new list on every load, an empty one too,
				// rather than updating the old one.
				adapter = new RecordSportListAdapter(this, sportList);
				record_sport_list.setAdapter(adapter);
			}

		} catch (JSONException e) {
			Log.i(LOG_TAG,
					"parseHistortRecordList->JSONException:" + e.getMessage());
		}
	}

	/**
	 * 把json数组封装成List
	 * 
	 * @param jArray
	 */
	private void parseJSONList(JSONArray jArray) throws JSONException {
		// A new list per call; each element's five fields are read as strings, and a missing key
		// throws JSONException out to the caller, where the list view is already visible but the
		// adapter is left unchanged.
		sportList = new ArrayList<SportRecordBean>();
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject object = jArray.getJSONObject(i);
			Log.i(LOG_TAG, object.toString());
			SportRecordBean bean = new SportRecordBean();
			bean.setRecord_id(object.getString("record_id"));
			bean.setHeat(object.getString("heat"));
			bean.setSport_id(object.getString("sport_id"));
			bean.setSport_name(object.getString("sport_name"));
			bean.setSport_time(object.getString("sport_time"));
			sportList.add(bean);
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.record_sports_title_back: // 返回键
			finish();
			break;

		case R.id.search_sport_btn: // 去搜索项目
			// A blank or whitespace-only keyword only shows a toast and stays on this screen.
			if ("".equals(edit.getText().toString().trim())) {
				Toast.makeText(SportRecordActivity.this, "请输入关键字",
						Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(SportRecordActivity.this,
					SearchSportActivity.class);
			// The trimmed keyword goes to the search screen under the extra "name", and this
			// screen then finishes instead of staying behind it.
			intent.putExtra("name", edit.getText().toString().trim());
			startActivity(intent);
			finish();
			break;

		case R.id.record_sport_date: // 选择日期
			// The framework caches a dialog created through showDialog, so onCreateDialog normally
			// runs once for this id and the picker is seeded only then.
			showDialog(DATE_DIALOG);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG:
			calendar = Calendar.getInstance();
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayOfMonth) {
					// Picker months are zero-based, so one is added; parts are not zero-padded, so
					// month index 2 and day 5 give year-3-5.
					record_sport_date.setText(new StringBuilder()
							.append(year).append("-").append(month + 1)
							.append("-").append(dayOfMonth));
					// The new text is used as the request date at once, and delete and later
					// reloads send it too.
					getSportList(record_sport_date.getText().toString());
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("是否删除该条运动记录?")// 提示信息
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position was captured at the long press; the adapter is read only
						// when the user confirms.
						SportRecordBean sportBean = adapter.getItem(position);
						delSportRecord(sportBean.getRecord_id()
								, sportBean.getHeat(),
								record_sport_date.getText().toString());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 取消

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}

	/**
	 * Sends record id, heat and date, without uid or sign. On success the body is only logged and
	 * the current date's list is fetched again whatever the server returned; on failure a network
	 * toast is shown.
	 */
	private void delSportRecord(String record_id, String heat, String date) {
		RequestParams params = new RequestParams();
		params.put("record_id", record_id);
		params.put("heat", heat);
		params.put("date", date);
		final String url = UrlHelper.getAbsoluteUrl("yes/delSportRecord");

		LogUtil.e(LOG_TAG, "" + params);
		LogUtil.e(LOG_TAG, url);

		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgress();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.i(LOG_TAG, "delSportList->onFailure():" + content);
				hideProgress();
				getSportList(record_sport_date.getText().toString());
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				Log.i(LOG_TAG, "delSportList->onFailure():" + error.getMessage());
				hideProgress();
				Toast.makeText(SportRecordActivity.this, R.string.net_not_conn,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
