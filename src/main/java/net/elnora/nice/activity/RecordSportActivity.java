/*
 * Records one exercise session: a SportTypeBean passed in the extras under group_id supplies the
 * sport's name, its heat and the minutes that heat refers to, while the user enters a duration and
 * picks a date. On save, setHeat_and_Time checks both fields and calls recordSportList, which
 * sends a GET to yes/recordSport. The response becomes a RECORD_SUCCESS or RECORD_FAILURE message
 * for the handler, which opens SportRecordActivity and finishes, or shows a failure toast.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.SportTypeBean;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.DateUtils;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applied to the whole class so the anonymous Handler field below is covered.
 */
@SuppressLint("HandlerLeak")
public class RecordSportActivity extends BaseActivity{
	
	private static final int DATE_DIALOG = 0;
	private static final String LOG_TAG = "RecordSportLayoutActivity";
	
	public static final int RECORD_SUCCESS = 0;
	public static final int RECORD_FAILURE = 1;
	
	private TextView sport_heat,sport_name,sport_time;
	private EditText edit_time;
	private Button date;
	
	private Calendar calendar = null;
	/**
	 * Read once in onCreate and used by initView and by every save; the extra must be a
	 * SportTypeBean or the cast throws ClassCastException.
	 */
	private SportTypeBean bean;
	/**
	 * time holds the entered minutes as text and heat_time the bean's reference minutes as text;
	 * both are refreshed on each save.
	 */
	private String time,heat_time;
	private int heat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_sport_layout);
		
		bean = (SportTypeBean) getIntent().getExtras().get("group_id");
		
		initView();
	}
	
	private void initView(){
		sport_heat = (TextView) findViewById(R.id.sport_hot);
		sport_name = (TextView) findViewById(R.id.sport_name);
		sport_time = (TextView) findViewById(R.id.sport_time);
		date = (Button) findViewById(R.id.sport_record_date);
		date.setText(DateUtils.getCurrentDate());
		edit_time = (EditText) findViewById(R.id.edit_sport_time);
		
		// The two labels show the bean's heat and its minutes side by side, as a rate of heat per
		// that many minutes.
		sport_heat.setText(bean.getHeat() + "千卡/");
		sport_name.setText(bean.getSportName());
		sport_time.setText(bean.getTime() + "分钟");
	}
	
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.sport_record_title_back:
			finish();
			break;
		case R.id.record_sport_save:
			setHeat_and_Time();
			break;
		case R.id.record_sport_back:
			finish();
			break;
		case R.id.sport_record_date:
			// The dialog is created once in onCreateDialog and reused on later clicks.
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
			calendar = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// DatePicker months are zero-based, hence month + 1; the result is
							// year-month-day without zero padding.
							date.setText(new StringBuilder().append(year)
									.append("-").append(month + 1).append("-")
									.append(dayOfMonth));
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
	
	private void setHeat_and_Time() {
		// Either field blank shows a toast and skips the request.
		if("".equals(date.getText().toString().trim()) || "".equals(edit_time.getText().toString().trim())){
			Toast.makeText(this, "请输入运动时间",Toast.LENGTH_SHORT).show();
		} else {
			time = String.valueOf(edit_time.getText());
			heat = bean.getHeat();
			heat_time = String.valueOf(bean.getTime());

			// heat is the bean's figure unchanged; the entered minutes go separately as sport_time
			// together with heat_time, so no scaling to the duration happens here.
			recordSportList(bean.getSport_Id(), heat, Integer.parseInt(time),
					heat_time, String.valueOf(date.getText()), handler);
		}
	}
	
	/**
	 * Created with the activity on its thread, so handleMessage runs there and can start
	 * activities and show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RECORD_SUCCESS:
				Intent intent = new Intent(RecordSportActivity.this,SportRecordActivity.class);
				startActivity(intent);
				finish();
				break;
			case RECORD_FAILURE:
				hideProgress();
				Toast.makeText(RecordSportActivity.this, "记录运动失败",Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	
	public void recordSportList(final String sportId, final int heat,final int sport_time, final String heat_time,String date,
			final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("sport_id", String.valueOf(sportId));
		params.put("heat", String.valueOf(heat));
		params.put("sport_time", String.valueOf(sport_time));
		// heat_time is already a string; the other numbers are converted with String.valueOf.
		params.put("heat_time", heat_time);
		params.put("date", String.valueOf(date));
		params.put("sign", MD5Utils.getSign());
		
		String url = UrlHelper.getAbsoluteUrl("yes/recordSport");
		Log.i(LOG_TAG, "params:" + params);
		Log.i(LOG_TAG, "url:" + url);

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
				// Only r_e 200000 counts as recorded.
				Message msg = new Message();
				// Any body that fails to parse or carries a code other than 200000 ends as
				// RECORD_FAILURE.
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
				// Network errors take the same RECORD_FAILURE path, so the user sees one message
				// for both kinds of failure.
				Message msg = new Message();
				msg.what = RECORD_FAILURE;
				handler.sendMessage(msg);

			}

		});
	}
}
