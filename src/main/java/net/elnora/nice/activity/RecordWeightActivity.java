/*
 * Records the user's body weight for a chosen date: the date text starts as today and opens a date
 * dialog when clicked, and the weight box is checked for being present and between 30 and 200.
 * recordWeightList then sends both, with uid and sign, to yes/recordWeight. The server's answer
 * becomes a RECORD_SUCCESS or RECORD_FAILURE message; the handler opens RecordHistoryActivity and
 * finishes on success, or shows a toast on failure.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.DateUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordWeightActivity extends BaseActivity {

	private static final int DATE_DIALOG = 0;
	private static final String TAG = "RecordWeightActivity";

	public static final int RECORD_SUCCESS = 0;
	public static final int RECORD_FAILURE = 1;

	/**
	 * Holds the date sent with the record; it starts as DateUtils.getCurrentDate and is replaced
	 * whenever the user picks a date.
	 */
	private TextView dateText;
	private EditText weight;
	private Calendar calen = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_weight_layout);
		
		dateText = (TextView) findViewById(R.id.record_weight_data);
		dateText.setText(DateUtils.getCurrentDate());
		weight = (EditText) findViewById(R.id.record_weight_number);
		
		// This click listener is set in code, while the title buttons go through doClick.
		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			// The dialog opens on the current date, not on the date already in dateText, and is
			// reused on later showDialog calls.
			calen = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// DatePicker months are zero-based, so month + 1 is stored; no zero
							// padding is added.
							dateText.setText(new StringBuilder().append(year)
									.append("-").append(month + 1).append("-")
									.append(dayOfMonth));
						}
					}, calen.get(Calendar.YEAR), calen.get(Calendar.MONTH),
					calen.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
		return dialog;
	}

	public void doClick(View v){
		switch (v.getId()) {
		case R.id.record_weight_title_back:
		    finish();
			break;
		case R.id.record_weight_title_submit:
			setWeight_Time();
			break;

		default:
			break;
		}
	}

	private void setWeight_Time() {
		// Blank checks come first so parseDouble only sees non-blank text; both bounds are
		// inclusive, so 30 and 200 pass while 29.9 and 200.5 are rejected.
		if ("".equals(weight.getText().toString().trim()) || "".equals(dateText.getText().toString().trim())) {
			Toast.makeText(this, "请输入体重(kg)", Toast.LENGTH_SHORT).show();
		} else if (Double.parseDouble(weight.getText().toString().trim()) < 30
				|| Double.parseDouble(weight.getText().toString().trim()) > 200) {
			Toast.makeText(this, "体重范围在30-200之间有效!", Toast.LENGTH_SHORT).show();
		} else {
			double num = Double.parseDouble(weight.getText().toString().trim());
			String date = dateText.getText().toString().trim();
			// Only in-range values reach recordWeightList, with the date text trimmed the same way
			// as the weight.
			recordWeightList(num, date, handler);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECORD_SUCCESS:
				Intent intent = new Intent(RecordWeightActivity.this,
						RecordHistoryActivity.class);
				startActivity(intent);
				finish();
				break;
			case RECORD_FAILURE:
				hideProgress();
				Toast.makeText(RecordWeightActivity.this, "记录体重失败",
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

		}

	};

	public void recordWeightList(final double weight, final String date,
			final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		// String.valueOf on a double always has a decimal point: "72" goes out as 72.0 and "72.5"
		// as 72.5.
		params.put("weight", String.valueOf(weight));
		params.put("date", String.valueOf(date));
		params.put("sign", MD5Utils.getSign());

		String url = UrlHelper.getAbsoluteUrl("yes/recordWeight");
		LogUtil.i(TAG, "params:" + params);
		LogUtil.i(TAG, "url:" + url);

		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.e(TAG, "recordWeightList->onStart()");
				showProgress();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(TAG, "recordWeightList->onSuccess():" + content);
				// Progress is ended here, before the code is checked, so both outcomes reach the
				// handler with it already hidden; the failure case ends it again.
				hideProgress();
				// Only r_e 200000 counts as recorded.
				Message msg = new Message();
				msg.what = RECORD_FAILURE;
				try {
					if (new JSONObject(content).getInt("r_e") == 200000)
						msg.what = RECORD_SUCCESS;
				} catch (JSONException e) {
					LogUtil.i(TAG, "recordWeightList->JSONException:" + e.getMessage());
				}
				msg.obj = content;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Log.i(TAG, "recordWeightList->onFailure():"
						+ error.getMessage());
				// A transport failure never passes through onSuccess, so hideProgress is reached
				// only through the handler's RECORD_FAILURE case.
				Message msg = new Message();
				msg.what = RECORD_FAILURE;
				handler.sendMessage(msg);

			}

		});
	}

}
