/*
 * Runs a GET on a cached thread pool and parses the reply as JSON. The MyAjaxCallBack then gets
 * onStart on the calling thread, and onPinBackground on the worker or the main thread depending on
 * inBackground. It finally gets onPSuccess or onPFailure on the main thread.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET requests whose query the caller has already built into the url; the reply goes to a
 * MyAjaxCallBack on the main thread.
 */
public class FinalHttp {

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void get_static(final String url, final MyAjaxCallBack callBack) {
		// The Handler is bound to the main looper, so get_static may be called from any thread.
		final Handler main = new Handler(Looper.getMainLooper());
		// onStart runs synchronously, before the request is queued.
		callBack.onStart();
		pool.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					reply = new JSONObject(read(url));
				} catch (Exception e) {
					// A network or JSON failure becomes a reply of the same shape, with r_e -1 and
					// a message in r_c, so onPFailure always gets an object.
					reply = new JSONObject();
					try {
						reply.put("r_e", -1);
						reply.put("r_c", "网络不给力哦...");
					} catch (JSONException ignored) {
					}
				}
				final JSONObject t = reply;
				// Only r_e equal to 0 counts as success. A missing r_e reads as -1.
				boolean ok = t.optInt("r_e", -1) == 0;
				if (ok && callBack.inBackground)
					ok = parse(callBack, t);
				final boolean parsed = ok;
				main.post(new Runnable() {
					@Override
					public void run() {
						// When inBackground is false, the parse runs here on the main thread.
						// Because a false parsed short-circuits it, onPinBackground runs at most
						// once.
						if (parsed && (callBack.inBackground || parse(callBack, t)))
							callBack.onPSuccess(t);
						else
							callBack.onPFailure(t);
					}
				});
			}
		});
	}

	private static boolean parse(MyAjaxCallBack callBack, JSONObject t) {
		try {
			// A JSONException thrown by the callback turns into onPFailure. Other exceptions are
			// not caught here.
			callBack.onPinBackground(t);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String read(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read each time out after 15 s, and the exception leads to the fallback
		// reply.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// getInputStream throws for HTTP error statuses, so those also lead to the fallback
			// reply.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// The connection is released even when reading throws.
			conn.disconnect();
		}
	}
}
