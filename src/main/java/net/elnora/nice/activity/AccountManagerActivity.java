/*
 * Lets the logged-in user change her password. doClick checks the three fields, then changePwd
 * posts the old and new password with the user id and sign. The reply's r_e decides whether the
 * screen closes.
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
import net.elnora.nice.utils.PreferenUtil;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号管理: change the password with the old one.
 */
public class AccountManagerActivity extends BaseActivity {

	private static final String LOG_TAG = "AccountManagerActivity";

	private EditText etPwd;
	private EditText etNewPwd;
	private EditText etNewPwdTwo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager_layout);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_account)).setText(new PreferenUtil(this).getUserName());
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		etNewPwdTwo = (EditText) findViewById(R.id.et_new_pwd_two);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_submit:
			String pwd = etPwd.getText().toString();
			String newPwd = etNewPwd.getText().toString();
			// Only the old password and the first new one are checked for empty; an empty
			// confirmation then fails the match test below.
			if ("".equals(pwd) || "".equals(newPwd)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!newPwd.equals(etNewPwdTwo.getText().toString())) {
				Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				changePwd(pwd, newPwd);
			}
			break;
		default:
			break;
		}
	}

	private void changePwd(String pwd, final String newPwd) {
		RequestParams params = new RequestParams();
		params.put("sign", MD5Utils.getSign());
		params.put("uid", NiceUserInfo.getInstance().getUId());
		params.put("pwd", pwd);
		params.put("new_pwd", newPwd);
		String url = UrlHelper.getAbsoluteUrl(UrlHelper.CHANGEPWD);
		LogUtil.i(LOG_TAG, "url:" + url);
		// A progress dialog covers the request from onStart until onFinish, which runs after both
		// success and failure.
		AsyncHttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgress();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtil.i(LOG_TAG, "changePwd->onSuccess:" + content);
				try {
					JSONObject jObject = new JSONObject(content);
					// The server's r_c text is shown whether or not the change worked.
					Toast.makeText(AccountManagerActivity.this, jObject.getString("r_c"), Toast.LENGTH_SHORT).show();
					// r_e 0 means success, and only then does the screen close.
					if (jObject.getInt("r_e") == 0) {
						PreferenUtil pUtil = new PreferenUtil(AccountManagerActivity.this);
						// a saved password is kept in step with the new one
						if (!"".equals(pUtil.getUserPwd())) {
							pUtil.setUserPwd(newPwd);
						}
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				// Every network failure gets the same generic toast, and the fields keep what was
				// typed.
				Toast.makeText(AccountManagerActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				hideProgress();
				super.onFinish();
			}
		});
	}
}
