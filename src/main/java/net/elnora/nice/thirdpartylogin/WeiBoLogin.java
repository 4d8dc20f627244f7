/*
 * Wraps Weibo SSO login for one Activity and then fetches the signed-in user's profile from the
 * Weibo users/show endpoint. The constructor builds the WeiboAuth and SsoHandler pair, and Login
 * starts authorization with an AuthListener. The host Activity must forward its onActivityResult
 * here so the SsoHandler can deliver the result to that listener. A valid token is saved through
 * WeiBoAccessTokenKeeper, and getUserInfo and tokenIsValid read the saved token back rather than
 * the in-memory field. The callback must be set before authorization finishes, because
 * AuthListener calls it without a null check.
 */
package net.elnora.nice.thirdpartylogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Date;

import net.elnora.nice.interfaces.OnGetWeiBoUserInfoListener;
import net.elnora.nice.interfaces.WeiboAuthCallback;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;

public class WeiBoLogin {
	private static final String LOG_TAG = "WeiBoLogin";
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY"; // 应用的APP_KEY
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html"; // 应用的回调页
	// 应用申请的高级权限
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	/**
	 * Assigned only in AuthListener.onComplete, so it stays null until an authorization has
	 * completed on this instance.
	 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * Called directly from every AuthListener method, so it must be set through
	 * setWeiboAuthCallback before Login's result arrives.
	 */
	private WeiboAuthCallback callback;
	/**
	 * Handle of the latest users/show request, kept so getUserInfo can refuse to start a second
	 * request while one is still running.
	 */
	private RequestHandle userInfoHandle;
	private Activity activity;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;

	public WeiBoLogin(Activity activity) {
		mWeiboAuth = new WeiboAuth(activity, APP_KEY, REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(activity, mWeiboAuth);
		this.activity = activity;
	}

	/** 发起 SSO 授权登录 */
	public void Login() {
		LogUtil.i(LOG_TAG, "Login()");
		// The outcome is not returned here: it reaches AuthListener only after the Activity passes
		// its result to onActivityResult below.
		mSsoHandler.authorize(new AuthListener());
	}

	public void setWeiboAuthCallback(WeiboAuthCallback callback) {
		this.callback = callback;
	}

	public boolean isAuthSuccess() {
		// False until onComplete has run once, because mAccessToken is only assigned there; it
		// reflects this instance's last authorization, not the stored token.
		return mAccessToken != null && mAccessToken.isSessionValid();
	}

	public void getUserInfo(final OnGetWeiBoUserInfoListener listener) {
		// While a request is in flight, a repeat call shows a toast and returns, and its listener
		// is never called.
		if (userInfoHandle != null && !userInfoHandle.isFinished()) {
			Toast.makeText(activity, "正在获取微博用户信息，请稍候...", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Reads the persisted token instead of mAccessToken, so this can work in a later session,
		// as long as a token was written earlier.
		Oauth2AccessToken token = WeiBoAccessTokenKeeper
				.readAccessToken(activity);
		RequestParams params = new RequestParams();
		params.put("uid", token.getUid());
		params.put("access_token", token.getToken());
		LogUtil.i(LOG_TAG, "uid=" + token.getUid());
		// The listener receives true with the response body on success, or false with whatever
		// body came back on failure.
		userInfoHandle = AsyncHttpRequestUtil.get("https://api.weibo.com/2/users/show.json", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						LogUtil.i(LOG_TAG, "onStart");
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(LOG_TAG, "onSuccess:" + content);
						listener.onOnGetWeiBoUserFinish(true, content);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						LogUtil.i(LOG_TAG, "onFailure:" + content);
						listener.onOnGetWeiBoUserFinish(false, content);
					}
				});
	}

	/**
	 * An inner class, so its callbacks can assign mAccessToken and use the outer callback and
	 * activity.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			LogUtil.i(LOG_TAG, "onComplete()");
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			String message = "";
			boolean isSuccess = false;
			mAccessToken.getExpiresTime();
			// Only a valid session is persisted, so a failed attempt leaves any earlier stored
			// token in place.
			if (mAccessToken.isSessionValid()) {
				LogUtil.i(LOG_TAG, "mAccessToken.isSessionValid()");
				// 保存 Token
				WeiBoAccessTokenKeeper.writeAccessToken(activity, mAccessToken);

				LogUtil.i(LOG_TAG, "writeAccessToken");

				message = "auto_success";
				isSuccess = true;
			} else {
				// 授权失败时，Bundle 中可能带有 code
				String code = values.getString("code");
				message = "auth_failed";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				LogUtil.i(LOG_TAG, "message");
			}
			// isSuccess is true only on the valid-session branch, where the message is
			// "auto_success".
			callback.onWeiBoComplete(isSuccess, message);
		}

		@Override
		public void onCancel() {
			LogUtil.i(LOG_TAG, "onCancel()");
			callback.onWeiBoCancel();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.i(LOG_TAG, "onWeiboException()");
			callback.onWeiboException(e);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			// Passes every activity result through, and the SsoHandler decides whether it belongs
			// to the authorization it started.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	public boolean tokenIsValid() {
		Oauth2AccessToken token = WeiBoAccessTokenKeeper
				.readAccessToken(activity);
		// Only the expiry time is checked, and not whether a token was ever stored. A token that
		// expires at exactly the current millisecond still counts as valid, because only a
		// strictly later time fails.
		Date tokenData = new Date(token.getExpiresTime());
		Date nowDate = new Date();
		if (nowDate.after(tokenData)) {
			return false;
		} else {
			return true;
		}
		
	}
}
