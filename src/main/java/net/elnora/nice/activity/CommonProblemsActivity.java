/*
 * Shows the common-problems HTML, kept as a string resource, in a web view. The back view closes
 * the screen.
 */
package net.elnora.nice.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import net.elnora.nice.R;

/**
 * 常见问题: the questions and answers in a web view.
 */
public class CommonProblemsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_problems_activity_layout);
		WebView webView = (WebView) findViewById(R.id.webview_common_problems);
		// The content is loaded as utf-8 text/html, with no base URL and no history URL.
		webView.loadDataWithBaseURL(null, getString(R.string.common_problems_content), "text/html", "utf-8", null);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
