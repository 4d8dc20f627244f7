/*
 * Shows an evaluation page chosen by the "type" extra. Type 1, 2 or 3 sets one of three titles. It
 * asks the server for a link for the current user and that type, then loads the link into a
 * JavaScript-enabled WebView. A loading view and a failure view switch with the WebView during the
 * request and the page load. Failed requests retry until count reaches 3, and the refresh button
 * resets count and tries again.
 */
package net.elnora.nice.activity.service;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import net.elnora.nice.R;
import net.elnora.nice.activity.BaseActivity;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.utils.AsyncHttpRequestUtil;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowThePlanActivity extends BaseActivity {
	private static final String LOG_TAG = "ShowThePlanActivity";
	private WebView webView;
	private RequestHandle getEvaluationHandle;
	/**
	 * Only one of webView, includeLoading and includeLoadingFailed is shown at a time.
	 */
	private View includeLoading;
	private View includeLoadingFailed;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_problems_activity_layout);
		webView = (WebView) findViewById(R.id.webview_common_problems);
		webView.getSettings().setJavaScriptEnabled(true);
		includeLoading = findViewById(R.id.include_loading);
		includeLoadingFailed = findViewById(R.id.include_loading_failed);
		tv_title = (TextView) findViewById(R.id.tv_title);
		initWebView();

		// With no "type" extra (or no extras at all), this falls back to type 1.
		if (getIntent().hasExtra("type")) {
			// Any other number keeps the layout's default title but is still sent to the server.
			type = getIntent().getExtras().getInt("type");
			if (type == 1) {
				tv_title.setText("评测方案");
			} else if (type == 2) {
				tv_title.setText("评测报告");
			} else if (type == 3) {
				tv_title.setText("评测依据");
			}
			
			getEvaluation(type);

		} else {
			tv_title.setText("评测方案");
			getEvaluation(type = 1);
		}
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.bn_refresh:
			
			// Resetting count gives the refresh button a full new set of three attempts.
			count = 0;
			getEvaluation(type);
			
			break;
		default:
			break;
		}
	}

	/**
	 * The last requested type, reused by the refresh button.
	 */
	int type = -1;
	/**
	 * Number of getEvaluation calls since start or the last refresh.
	 */
	int count = 0;

	private void getEvaluation(final int type) {
		// Trace: calls with count 0, 1 and 2 send requests. After the third failure, count is 3,
		// so the failure view is shown and the retry call only raises count to 4.
		if (count++ < 3) {
			// Cancels an unfinished earlier request so only the latest response updates the
			// WebView.
			if (getEvaluationHandle != null && !getEvaluationHandle.isFinished()) {
				getEvaluationHandle.cancel(true);
			}
			RequestParams params = new RequestParams();
			params.add("uid", NiceUserInfo.getInstance().getUId());
			params.add("type", String.valueOf(type));
			String url = UrlHelper.getAbsoluteUrl("yes/getEvaluation");
			LogUtil.i(LOG_TAG, "params:" + params);
			LogUtil.i(LOG_TAG, "url:" + url);

			getEvaluationHandle = AsyncHttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					webView.setVisibility(View.GONE);
					includeLoading.setVisibility(View.VISIBLE);
					includeLoadingFailed.setVisibility(View.GONE);
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					LogUtil.i(LOG_TAG, "getEvaluation->onSuccess:" + "content:" + content);
					// The WebView is shown even if parsing fails, and then no URL is loaded.
					parseJson(content);
					webView.setVisibility(View.VISIBLE);
					includeLoading.setVisibility(View.GONE);
					includeLoadingFailed.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					// The failure view is shown only on the last allowed attempt; earlier failures
					// keep the loading view while the next retry starts.
					if (count >= 3) {
						Toast.makeText(ShowThePlanActivity.this, "网络不给力哦...", Toast.LENGTH_SHORT).show();
						webView.setVisibility(View.GONE);
						includeLoading.setVisibility(View.GONE);
						includeLoadingFailed.setVisibility(View.VISIBLE);
					}

					getEvaluation(type); // 错误就再重新请求一次
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				private void parseJson(String jsonStr) {
					try {
						JSONObject jObject = new JSONObject(jsonStr);
						// Only code 200000 loads the "link" field of the "r_c" object; other codes
						// leave the WebView as it was.
						if (jObject.getInt("r_e") == 200000) {
							JSONObject jObj = jObject.getJSONObject("r_c");
							String url = jObj.getString("link");
							webView.loadUrl(url);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}

	}

	private void initWebView() {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// While the page loads, the loading view covers the WebView, and at 100 the
				// WebView is shown.
				if (newProgress < 100) {
					webView.setVisibility(View.GONE);
					includeLoading.setVisibility(View.VISIBLE);
					includeLoadingFailed.setVisibility(View.GONE);
				} else if (newProgress == 100) {
					webView.setVisibility(View.VISIBLE);
					includeLoading.setVisibility(View.GONE);
					includeLoadingFailed.setVisibility(View.GONE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(LOG_TAG, "shouldOverrideUrlLoading url:" + url);
				// Logs each navigation and keeps the default handling from the superclass.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
}
