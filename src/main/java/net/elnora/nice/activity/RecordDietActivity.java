/*
 * Records one food intake for the signed-in user: it shows the food passed in the intent extras,
 * lets the user pick a meal slot in a spinner, a date in a date dialog and a weight in an edit
 * box, then computes the energy and sends it to the server's yes/recordFood endpoint. A save click
 * runs setHeat, which calls recordDietList; the asynchronous response becomes a RECORD_SUCCESS or
 * RECORD_FAILURE message for the handler, which either opens DietRecordActivity and finishes or
 * shows a failure toast. The type field is shared state: it is set from the extras, overwritten by
 * the spinner's selection and copied to DietRecordActivity on success.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.DateUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录饮食
 */
public class RecordDietActivity extends BaseActivity {

	/**
	 * Request code passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 0;
	private static final String LOG_TAG = "RecordDietActivity";

	/**
	 * Message codes sent by recordDietList and switched on in the handler; they only need to
	 * differ from each other.
	 */
	public static final int RECORD_SUCCESS = 0;
	public static final int RECORD_FAILURE = 1;

	private TextView food_heat, food_name;
	private EditText edit_weight;
	private Button date;
	private ArrayAdapter<String> adapter;


	private Spinner spinner;
	/**
	 * Meal slot index matching a position in list (0 to 3); it starts as the "type" extra, follows
	 * the spinner selection and is sent as the request's type parameter.
	 */
	private int type;

	private Calendar calendar = null;
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_diet_layout);
		initView();
	}

	private void initView() {
		food_heat = (TextView) findViewById(R.id.food_hot);
		food_name = (TextView) findViewById(R.id.food_name);
		date = (Button) findViewById(R.id.record_diet_date);
		date.setText(DateUtils.getCurrentDate());
		edit_weight = (EditText) findViewById(R.id.food_weight);
		spinner = (Spinner) findViewById(R.id.spinner1);

		// The intent must carry extras with food_calory, food_name, food_id and type; food_calory
		// is kept here as display text and parsed again as a number in setHeat.
		food_heat.setText(getIntent().getExtras().getString("food_calory"));
		food_name.setText(getIntent().getExtras().getString("food_name"));

		// Order matters: the position of each entry is the meal type value, so the four labels map
		// to types 0, 1, 2 and 3.
		list.add("早餐");
		list.add("午餐");
		list.add("晚餐");
		list.add("加餐");
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type = getIntent().getExtras().getInt("type");
		LogUtil.e(LOG_TAG, type + "");

		spinner.setAdapter(adapter);
		// setSelection comes after setAdapter so the incoming type picks the matching entry before
		// the listener is attached.
		spinner.setSelection(type);
		spinner.setVisibility(View.VISIBLE);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
	}

	public void doClick(View v) {
		switch (v.getId()) {
			case R.id.sport_record_title_back:
				finish();
				break;
			case R.id.record_sport_back:
				finish();
				break;
			case R.id.record_sport_save:
				setHeat();
				break;
			case R.id.record_diet_date:
				// showDialog calls onCreateDialog with DATE_DIALOG the first time and reuses that
				// dialog on later clicks.
				showDialog(DATE_DIALOG);
				break;
			default:
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DATE_DIALOG:
				// The dialog opens on the current date, not on the date already shown in the
				// button.
				calendar = Calendar.getInstance();
				dialog = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year,
												  int month, int dayOfMonth) {
								// DatePicker months are zero-based, so month + 1 is written:
								// picking the fifth month gives month 4, shown as 5; day and month
								// are not zero-padded.
								date.setText(new StringBuilder().append(year)
										.append("-").append(month + 1)
										.append("-").append(dayOfMonth));
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				break;
			default:
				break;
		}
		return dialog;
	}

	private void setHeat() {
		// Both the date text and the weight must be non-blank; otherwise only a toast is shown and
		// nothing is sent.
		if ("".equals(date.getText().toString().trim())
				|| "".equals(edit_weight.getText().toString().trim())) {
			Toast.makeText(this, "请输入摄入食物的重量", Toast.LENGTH_SHORT).show();
		} else {
			// food_calory is treated as energy per 100 units of weight: with food_calory "250" and
			// weight "150", heat = 250 * 150 / 100 = 375.
			float heat = Float.parseFloat(getIntent().getExtras().getString(
					"food_calory"))
					* Float.parseFloat(edit_weight.getText().toString().trim())
					/ 100;
			Log.e(LOG_TAG,getIntent().getExtras().getInt("food_id") + "");
			// The weight is sent parsed as an int and the heat as computed above; the date goes
			// out exactly as the button shows it.
			recordDietList(getIntent().getExtras().getInt("food_id"), heat,
					Integer.parseInt(edit_weight.getText().toString().trim()),
					String.valueOf(date.getText()), type, handler);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RECORD_SUCCESS:
					Intent intent = new Intent(RecordDietActivity.this,
							DietRecordActivity.class);
					// DietRecordActivity reads the meal type from its static field, so the field
					// is set before the activity starts.
					DietRecordActivity.type = RecordDietActivity.this.type;
					startActivity(intent);
					finish();
					break;
				case RECORD_FAILURE:
					hideProgress();
					Toast.makeText(RecordDietActivity.this, "记录饮食失败",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	};

	public void recordDietList(final int foodId, final float heat,
			final int weight, final String date, final int type,
			final Handler handler) {
		RequestParams params = new RequestParams();
		// Every value is sent as a string; uid comes from the NiceUserInfo singleton and sign from
		// MD5Utils.getSign.
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("food_id", String.valueOf(foodId));
		params.put("heat", String.valueOf(heat));
		params.put("type", String.valueOf(type));
		params.put("weight", String.valueOf(weight));
		params.put("date", String.valueOf(date));
		params.put("sign", MD5Utils.getSign());

		String url = UrlHelper.getAbsoluteUrl("yes/recordFood");
		Log.i(LOG_TAG, "params:" + params);
		Log.i(LOG_TAG, "url:" + url);

		// onStart calls showProgress before the GET goes out; the result arrives later in
		// onSuccess or onFailure, which only report through the handler passed in.
		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.e(LOG_TAG, "recordSportList->onStart()");
				showProgress();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(LOG_TAG, "recordSportList->onSuccess():" + content);
				// Results are passed through the handler so the UI work runs in handleMessage
				// instead of inside the HTTP callback; only r_e 200000 counts as recorded.
				Message msg = new Message();
				// Defaulting to failure means a body that is not JSON, lacks r_e or carries any
				// other code is reported as RECORD_FAILURE.
				msg.what = RECORD_FAILURE;
				try {
					if (new JSONObject(content).getInt("r_e") == 200000)
						msg.what = RECORD_SUCCESS;
				} catch (JSONException e) {
					Log.i(LOG_TAG, "recordSportList->JSONException:" + e.getMessage());
				}
				msg.obj = content;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Log.i(LOG_TAG, "recordSportList->onFailure():"
						+ error.getMessage());
				Message msg = new Message();
				// A transport failure sends no content; the handler only looks at what.
				msg.what = RECORD_FAILURE;
				handler.sendMessage(msg);

			}

		});

	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Selecting an item sets type to its position so the next save uses the chosen meal;
			// onNothingSelected leaves type unchanged.
			type = position;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
