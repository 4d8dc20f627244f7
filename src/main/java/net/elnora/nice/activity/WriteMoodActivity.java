/*
 * Posts a new mood for the current user: a publish tap sends uid, sign and the trimmed text to the
 * UPLOADPHOTO endpoint, and the cancel tap just closes the screen. The reply's r_c text is always
 * shown, and only r_e 200000 hides the keyboard and finishes.
 */
package net.elnora.nice.activity;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 写心情: the text is sent to the server as a new mood of the current user; on success the screen
 * closes.
 */
public class WriteMoodActivity extends BaseActivity {

	private static final String LOG_TAG = "WriteMoodActivity";

	private EditText etMood;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_write_mood_activity_layout);
		etMood = (EditText) findViewById(R.id.et_post_mood_write_mood);
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancel_write_mood:
			finish();
			break;
		case R.id.tv_publish_write_mood:
			sendMood();
			break;
		default:
			break;
		}
	}

	private void sendMood() {
		RequestParams params = new RequestParams();
		params.put("uid", NiceUserInfo.getInstance().getUId());
		// The text is trimmed and then sent; an empty mood is sent too, and whatever the server
		// replies comes back through r_c.
		params.put("content", etMood.getText().toString().trim());
		params.put("sign", MD5Utils.getSign());
		AsyncHttpRequestUtil.post(UrlHelper.getAbsoluteUrl(UrlHelper.UPLOADPHOTO), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// The progress shown here is hidden in onFinish, which runs after either
						// success or failure.
						showProgress();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, content);
						try {
							JSONObject jObject = new JSONObject(content);
							Toast.makeText(WriteMoodActivity.this, jObject.getString("r_c"),
									Toast.LENGTH_SHORT).show();
							// On any other code the screen stays open with the text kept, so the
							// user can edit it and publish again.
							if (jObject.getInt("r_e") == 200000) {
								hideKeyBoard();
								finish();
							}
						} catch (JSONException e) {
							// A reply that is not JSON is only logged, with no toast.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						Toast.makeText(WriteMoodActivity.this, "网络不给力哦...",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						hideProgress();
					}
				});
	}
}
