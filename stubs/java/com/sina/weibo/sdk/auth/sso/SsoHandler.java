// Stand-in for the Sina Weibo SDK: the single-sign-on handler. The sign-in service is not
// rebuilt here, so authorize() only reports, through the listener, that Weibo sign-in is not
// available; nothing goes over the network.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("微博登录在此不可用"));
	}

	/** No sign-in screen is ever started, so there is no result to handle. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
