/*
 * Shows the signed-in user's diet records for one date and one meal type, and lets the user search
 * foods, change the date or type, and delete a record. The date button's text and the static type
 * field are the shared state: every fetch reads both, and the radio buttons, the date picker and a
 * successful delete each update them and then call getFoodList again. getFoodList sends a GET
 * request, and its reply goes through parseFoodRecordList and parseJSONList into a newly built
 * adapter. A long press opens a confirm dialog that calls delFoodList, whose success triggers a
 * fresh fetch.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.adapters.RecordDietAdapter;
import net.elnora.nice.bean.FoodRecordBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.DateUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the list's long-press listener, and init registers it as that listener.
 */
public class DietRecordActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener {
	private static final String TAG = "DietRecordActivity";
	private RadioButton btn_1;
	private RadioButton btn_2;
	private RadioButton btn_3;
	private RadioButton btn_4;
	private EditText foodName;
	private Button date;
	private TextView tips;
	private static final int DATE_DIALOG = 0;
	/**
	 * This field is only set and read in onCreateDialog, where it supplies the picker's starting
	 * date.
	 */
	private Calendar calendar = null;
	/**
	 * The field is static, so its value is shared by every instance and outlives this screen;
	 * reopening the screen restores the last chosen tab through initRadioBtn. Values 0 to 3 map to
	 * btn_1 to btn_4.
	 */
	public static int type = 0;

	private ListView list;
	private RecordDietAdapter adapter;
	/**
	 * parseJSONList replaces this list on each successful reply; it stays null until the first one
	 * arrives.
	 */
	private List<FoodRecordBean> foodList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diet_record_layout);
		init();
		initRadioBtn();
	}

	/**
	 * 初始化RadioBTN
	 */
	private void initRadioBtn() {
		// A type outside 0 to 3 matches no case, so btn_1 stays checked from init and no fetch is
		// started here.
		switch (type) {
		case 0:
			btn_1.setChecked(true);
			getFoodList(date.getText().toString(), type);
			break;
		case 1:
			btn_2.setChecked(true);
			getFoodList(date.getText().toString(), type);
			break;
		case 2:
			btn_3.setChecked(true);
			getFoodList(date.getText().toString(), type);
			break;
		case 3:
			btn_4.setChecked(true);
			getFoodList(date.getText().toString(), type);
			break;
		}
	}

	/**
	 * 实例化View & 初始化当前日期
	 */
	private void init() {
		list = (ListView) findViewById(R.id.record_diet_list);
		date = (Button) findViewById(R.id.record_diet_date);
		foodName = (EditText) findViewById(R.id.food_edit_search);
		tips = (TextView) findViewById(R.id.diet_tips);
		// The button's text is also the query date, and every fetch reads it back from the button.
		date.setText(DateUtils.getCurrentDate());
		btn_1 = (RadioButton) findViewById(R.id.record_diet_radio_btn_1);
		// btn_1 is checked by default; initRadioBtn then moves the check to match the static type.
		btn_1.setChecked(true);
		btn_2 = (RadioButton) findViewById(R.id.record_diet_radio_btn_2);
		btn_3 = (RadioButton) findViewById(R.id.record_diet_radio_btn_3);
		btn_4 = (RadioButton) findViewById(R.id.record_diet_radio_btn_4);
		list.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		// Fetches again only when no records are shown yet, so returning from another screen does
		// not reload a list that is already filled; it uses the date on the button.
		if (adapter == null || adapter.getCount() == 0) {
			getFoodList(date.getText().toString(), type);
		}
		super.onResume();
	}

	/**
	 * 获取对应类型的饮食记录
	 * 
	 * @param date
	 * @param type
	 */
	private void getFoodList(String date, int type) {
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("sign", MD5Utils.getSign());
		params.put("date", date);
		// The type is sent as text, so type 2 goes out as "2".
		params.put("type", String.valueOf(type));
		final String url = UrlHelper.getAbsoluteUrl("yes/getFoodRecordLists");
		Log.i(TAG, "params:" + params);
		Log.i(TAG, "url:" + url);
		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.e(TAG, "getFoodList->onStart()");
				// The progress indicator is shown here and hidden in both onSuccess and onFailure,
				// so it is cleared whether or not the request succeeds.
				showProgress();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(TAG, "getFoodList->onSuccess():" + content);
				hideProgress();
				parseFoodRecordList(content);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				// A failure only logs and hides progress, so the list keeps whatever it showed
				// before.
				Log.i(TAG, "getFoodList->onFailure():" + error.getMessage());
				hideProgress();
			}
		});
	}

	/**
	 * 解析饮食记录数据并更新listview
	 * 
	 * @param JSONstr
	 */
	private void parseFoodRecordList(String JSONstr) {
		try {
			JSONObject jsonObject = new JSONObject(JSONstr);
			int rCode = jsonObject.getInt("r_e");
			// Any result code other than 200000 hides the list and shows the tips view, even when
			// the request itself succeeded.
			if (rCode != 200000) {
				tips.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			} else if (rCode == 200000) {
				list.setVisibility(View.VISIBLE);
				tips.setVisibility(View.GONE);
				JSONArray jArray = jsonObject.getJSONArray("r_c");
				// If parsing throws, the catch below skips building the adapter, so the list,
				// already made visible, keeps its previous adapter.
				parseJSONList(jArray);
				// A new adapter is built on every reply, an empty one too, rather than updating the
				// old one, so adapter.getItem(position) in the delete dialog always refers to the
				// latest list.
				adapter = new RecordDietAdapter(this, foodList);
				list.setAdapter(adapter);
			}
		} catch (JSONException e) {
			Log.i(TAG, "parseHistortRecordList->JSONException:" + e.getMessage());
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param jArray
	 * @throws JSONException
	 */
	private void parseJSONList(JSONArray jArray) throws JSONException {
		// A new list is made for each reply, so an empty array gives an empty list and no record
		// is carried over from earlier replies.
		foodList = new ArrayList<FoodRecordBean>();
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject object = jArray.getJSONObject(i);
			Log.i(TAG, object.toString());
			FoodRecordBean bean = new FoodRecordBean();
			// All five fields are read with getString. A missing key throws a JSONException, which
			// drops the whole reply, not just that record.
			bean.setRecord_id(object.getString("record_id"));
			bean.setHeat(object.getString("heat"));
			bean.setUser_id(object.getString("user_id"));
			bean.setFood_name(object.getString("food_name"));
			bean.setWeight(object.getString("weight"));
			foodList.add(bean);
		}

	}

	/**
	 * Click handler for this screen's buttons, chosen by view id.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.record_diet_title_back:
			finish();
			break;
		case R.id.search_food_btn:
			// The keyword is trimmed first, so input made only of spaces counts as empty and shows
			// the toast.
			if ("".equals(foodName.getText().toString().trim())) {
				Toast.makeText(this, "关键字不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("name", foodName.getText().toString().trim());
				startActivity(intent);
				// This screen is closed after the search screen starts, so it does not stay below
				// it on the back stack.
				finish();
			}
			break;
		case R.id.record_diet_date:
			showDialog(DATE_DIALOG);
			break;
		case R.id.record_diet_radio_btn_1:
			// The static type is updated before the fetch, so later fetches started by a date
			// change, a delete or onResume use the same tab.
			type = 0;
			getFoodList(date.getText().toString(), type);
			break;
		case R.id.record_diet_radio_btn_2:
			type = 1;
			getFoodList(date.getText().toString(), type);
			break;
		case R.id.record_diet_radio_btn_3:
			type = 2;
			getFoodList(date.getText().toString(), type);
			break;
		case R.id.record_diet_radio_btn_4:
			type = 3;
			getFoodList(date.getText().toString(), type);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			// The picker opens on today's date. Managed dialogs are created only once per id, so
			// later openings reuse this dialog.
			calendar = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// DatePicker months start at zero, hence month + 1. For example, month
							// 2 and day 7 give "year-3-7", with no zero padding.
							date.setText(new StringBuilder().append(year)
									.append("-").append(month + 1).append("-")
									.append(dayOfMonth));
							getFoodList(date.getText().toString(), type);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否删除该条饮食记录?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position is looked up when the user confirms, using whatever adapter
						// is current at that moment.
						FoodRecordBean foodBean = adapter.getItem(position);
						delFoodList(foodBean.getRecord_id(), foodBean.getHeat());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}

	/**
	 * 删除记录
	 * 
	 * @param record_id
	 */
	private void delFoodList(String record_id, String heat) {
		RequestParams params = new RequestParams();
		// The delete request carries the record id and its heat value, but no uid.
		params.put("record_id", record_id);
		params.put("heat", heat);
		params.put("sign", MD5Utils.getSign());
		final String url = UrlHelper.getAbsoluteUrl("yes/delFoodRecord");
		LogUtil.e(TAG, params + "");
		LogUtil.e(TAG, url);
		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.e(TAG, "delFoodList->onStart()");
				showProgress();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(TAG, "delFoodList->onSuccess():" + content);
				hideProgress();
				// The reply content is not checked; any successful response triggers a refetch, so
				// the list shows what the server now holds.
				getFoodList(date.getText().toString(), type);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				Log.i(TAG, "delFoodList->onFailure():" + error.getMessage());
				hideProgress();
				Toast.makeText(DietRecordActivity.this, R.string.net_not_conn,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
