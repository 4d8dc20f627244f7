package net.elnora.nice.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * One HTTP client for the whole app.
 */
public class AsyncHttpRequestUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		return client.get(url, params, handler);
	}

	public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		return client.post(url, params, handler);
	}
}
