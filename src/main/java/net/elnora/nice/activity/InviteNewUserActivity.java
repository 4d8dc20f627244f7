/*
 * Shows the invite page in a WebView with JavaScript on and exposes this activity to page scripts
 * under the name "wst". Page load progress shows and hides the progress indicator. The target host
 * is taken from the start url, and links to any other host go to an external viewer.
 */
package net.elnora.nice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.elnora.nice.R;
import net.elnora.nice.utils.LogUtil;

public class InviteNewUserActivity extends BaseActivity {

	private static final String LOG_TAG = "InviteNewUserActivity";

	private WebView wv;
	/**
	 * Set in initWebView before the first load. A url whose host is null never equals it, so such
	 * a link is also handed out through ACTION_VIEW.
	 */
	private String host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_new_user_activity_layout);

		initWebView();
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		wv = (WebView) findViewById(R.id.wv_invite_new_user);

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Called on every progress step below 100, so showProgress runs many times for
				// each page load; hideProgress runs once progress reaches 100.
				if (newProgress < 100) {
					showProgress();
				} else if (newProgress == 100) {
					hideProgress();
				}
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(LOG_TAG, "shouldOverrideUrlLoading url:" + url);
				// Only the invite site's own pages load here, where page scripts reach this activity
				// as "wst"; a link to another host opens in the browser instead.
				if (!host.equals(Uri.parse(url).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(this, "wst");
		// The "nice.host" system property, when set, replaces the default base; the path is
		// appended directly, so the base must end with "/" for the result to read base +
		// "yes/invite".
		String url = System.getProperty("nice.host", "https://api.slimapp.example/") + "yes/invite";
		host = Uri.parse(url).getHost();
		LogUtil.i(LOG_TAG, "url:" + url);
		wv.loadUrl(url);
	}

	public void startFunction() {

	}
	
	/**
	 * Closes the screen when the view with id tv_title_invite is clicked; views with any other id
	 * do nothing.
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.tv_title_invite:
			finish();
			break;

		default:
			break;
		}
	}

}
