/*
 * Runs a single-field profile editor: subclasses supply the title, server key, input type, hint,
 * and how to read and write that field on the shared NiceUserInfo. onCreate sets the layout and
 * then calls initView, which fills the field from the stored value. A submit tap takes getInput,
 * rejects an empty value, and sends uid, sign and the value under the subclass's key. Only a reply
 * with r_e 0 copies the value into NiceUserInfo and closes the screen.
 */
package net.elnora.nice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The edit screens of the profile: one field, saved on the server (SUBMITUSERINFO) and in
 * NiceUserInfo, then the screen closes. The text fields share the layout user_name_layout.
 */
public abstract class UserInfoEditActivity extends BaseActivity {

	private static final String LOG_TAG = "UserInfoEditActivity";

	private EditText etValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, whose findViewById calls would otherwise return
		// null.
		setContentView(getLayoutId());
		initView();
	}

	/** The text field screens; gender has its own layout. */
	protected int getLayoutId() {
		return R.layout.user_name_layout;
	}

	protected void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(getTitleText());
		etValue = (EditText) findViewById(R.id.user_name);
		etValue.setInputType(getInputType());
		etValue.setHint(getHintText());
		String value = getValue(NiceUserInfo.getInstance());
		// A stored value of null or the literal text "null" leaves the field empty, so the hint
		// shows instead.
		if (value != null && !"null".equals(value)) {
			etValue.setText(value);
		}
	}

	/** The title of the screen. */
	protected abstract String getTitleText();

	/** The name of the field on the server. */
	protected abstract String getKey();

	protected abstract String getValue(NiceUserInfo info);

	protected abstract void setValue(NiceUserInfo info, String value);

	protected int getInputType() {
		return android.text.InputType.TYPE_CLASS_TEXT;
	}

	protected String getHintText() {
		// For example, UserNameActivity gets 请填写昵称.
		return "请填写" + getTitleText();
	}

	/** The value the user chose. */
	protected String getInput() {
		// Trimming means an input of only spaces becomes empty and is refused in doClick.
		return etValue.getText().toString().trim();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_submit:
			String value = getInput();
			if ("".equals(value)) {
				Toast.makeText(this, getTitleText() + "不能为空", Toast.LENGTH_SHORT).show();
			} else {
				submit(value);
			}
			break;
		default:
			break;
		}
	}

	private void submit(final String value) {
		RequestParams params = new RequestParams();
		params.put("sign", MD5Utils.getSign());
		params.put("uid", NiceUserInfo.getInstance().getUId());
		// The parameter name comes from getKey, so UserNameActivity sends nickname and
		// UserHeightActivity sends height.
		params.put(getKey(), value);
		String url = UrlHelper.getAbsoluteUrl(UrlHelper.SUBMITUSERINFO);
		LogUtil.i(LOG_TAG, "params:" + params);
		LogUtil.i(LOG_TAG, "url:" + url);
		AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgress();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtil.i(LOG_TAG, "submit->onSuccess:" + content);
				try {
					JSONObject jObject = new JSONObject(content);
					// NiceUserInfo changes only after the server accepts the value; any other code
					// shows the server's r_c text and keeps the screen open for another try.
					if (jObject.getInt("r_e") == 0) {
						setValue(NiceUserInfo.getInstance(), value);
						Toast.makeText(UserInfoEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(UserInfoEditActivity.this, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is only logged; the screen stays open with no
					// message.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Toast.makeText(UserInfoEditActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				hideProgress();
				super.onFinish();
			}
		});
	}
}
