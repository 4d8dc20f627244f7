// Stand-in for the Sina Weibo SDK: the app's sign-in settings (app key, redirect page, scope).
// The sign-in service is not rebuilt here, so nothing reads them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
