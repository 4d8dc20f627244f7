/*
 * Signs a user in with a phone number and password, registers a new one, starts a Weibo sign-in,
 * or lets a guest go on. doClick validates input with checkInput, and register calls login on
 * success. login fills NiceUserInfo and the saved preferences before going on, either through goOn
 * or to the sign-up survey. canBack, taken from the starting intent, decides whether Back and goOn
 * return to the previous screen or lead to the home screen.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.exception.WeiboException;

import net.elnora.nice.R;
import net.elnora.nice.activity.reg_survey.TestOne;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.interfaces.WeiboAuthCallback;
import net.elnora.nice.thirdpartylogin.WeiBoLogin;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.MD5Utils;
import net.elnora.nice.utils.PreferenUtil;
import net.elnora.nice.utils.StringUtil;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with a phone number and a password, register them, or go on as a guest.
 */
public class LoginActivity extends BaseActivity implements WeiboAuthCallback {

	private static final String LOG_TAG = "LoginActivity";

	private EditText userName;
	private EditText userPwd;
	private PreferenUtil pUtil;
	private WeiBoLogin weiBoLogin;
	/**
	 * Read from the "canBack" extra and true when it is absent; the log-out path passes false.
	 */
	private boolean canBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		canBack = getIntent().getBooleanExtra("canBack", true);
		userName = (EditText) findViewById(R.id.et_login_username);
		userPwd = (EditText) findViewById(R.id.et_login_userpwd);
		pUtil = new PreferenUtil(this);
		// The fields are prefilled from the last saved login; after a log out both are empty.
		userName.setText(pUtil.getUserName());
		userPwd.setText(pUtil.getUserPwd());
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_login:
			if (checkInput())
				login(userName.getText().toString().trim(), userPwd.getText().toString(), false);
			break;
		case R.id.tv_login_quick_login:
			// Registration goes through the same phone and password checks as login.
			if (checkInput())
				register(userName.getText().toString().trim(), userPwd.getText().toString());
			break;
		case R.id.btn_login_weibo:
			// Kept in a field so onActivityResult can pass the Weibo result back to it.
			weiBoLogin = new WeiBoLogin(this);
			weiBoLogin.setWeiboAuthCallback(this);
			weiBoLogin.Login();
			break;
		case R.id.tv_try_login:
			// Goes on as a guest, without any login request.
			goOn();
			break;
		}
	}

	private boolean checkInput() {
		String name = userName.getText().toString().trim();
		// The name is trimmed before the checks, but the password is used exactly as typed.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(userPwd.getText().toString())) {
			Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!StringUtil.isMobileNO(name)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Logs in; a new account then fills in the sign-up survey.
	 */
	private void login(final String name, final String pwd, final boolean registered) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("pwd", pwd);
		params.put("sign", MD5Utils.getSign());
		// Unlike register, login shows a progress dialog. onSuccess and onFailure both hide it,
		// since onFinish is not overridden.
		AsyncHttpRequestUtil.get(UrlHelper.getAbsoluteUrl(UrlHelper.LOGIN), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showProgress();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtil.i(LOG_TAG, "login->onSuccess:" + content);
				hideProgress();
				try {
					JSONObject json = new JSONObject(content);
					// Only r_e 200000 counts as success; otherwise r_c holds a message.
					if (json.getInt("r_e") != 200000) {
						Toast.makeText(LoginActivity.this, json.getString("r_c"), Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject user = json.getJSONObject("r_c");
					// Nothing of a user logged in before stays.
					NiceUserInfo.logOut();
					NiceUserInfo info = NiceUserInfo.getInstance();
					info.setUId(user.getString("uid"));
					info.setName(user.getString("nickname"));
					info.setHead_pic(user.getString("head_pic"));
					// The typed name and password are saved, so the next visit to this screen
					// fills them in.
					pUtil.setUserName(name);
					pUtil.setUserPwd(pwd);
					// After a new registration the survey opens, and this screen stays open
					// beneath it.
					if (registered)
						startActivity(new Intent(LoginActivity.this, TestOne.class));
					else
						goOn();
				} catch (JSONException e) {
					LogUtil.e(LOG_TAG, "login->JSONException:" + e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				hideProgress();
				Toast.makeText(LoginActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void register(final String name, final String pwd) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("pwd", pwd);
		params.put("sign", MD5Utils.getSign());
		AsyncHttpRequestUtil.get(UrlHelper.getAbsoluteUrl(UrlHelper.REGISTER), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtil.i(LOG_TAG, "register->onSuccess:" + content);
				try {
					JSONObject json = new JSONObject(content);
					// On 200000 the same name and password are logged in at once, with registered
					// set to true.
					if (json.getInt("r_e") == 200000)
						login(name, pwd, true);
					else
						Toast.makeText(LoginActivity.this, json.getString("r_c"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					LogUtil.e(LOG_TAG, "register->JSONException:" + e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Toast.makeText(LoginActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Back to the screen that asked for a login; at the start, or after a log out, on to the home
	 * screen.
	 */
	private void goOn() {
		// Examples: started from the launcher with ACTION_MAIN, it goes home. Opened with canBack
		// false after a log out, it goes home. Opened by another screen with the default extra, it
		// just closes.
		if (canBack && !Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			finish();
			return;
		}
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		// After a log out there is no screen of the app to go back to.
		if (canBack)
			super.onBackPressed();
		else
			moveTaskToBack(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only when a Weibo sign-in was started here; otherwise they are
		// ignored.
		if (weiBoLogin != null)
			weiBoLogin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWeiBoComplete(Boolean isTokenValid, String message) {
		// The message is only shown; this callback does not fill NiceUserInfo or leave the screen.
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiBoCancel() {
	}
}
