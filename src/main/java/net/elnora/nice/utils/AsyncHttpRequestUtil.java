package net.elnora.nice.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * One HTTP client for the whole app. The client hands a reply to its handler through a weak
 * reference only, so each handler is kept here until its reply has reached it on the main thread;
 * otherwise a handler collected in between would never hear of its reply. And it runs every request
 * in one shared context, where requests at the same time read each other's connection: each request
 * gets a context of its own over the shared one.
 */
public class AsyncHttpRequestUtil {

	/**
	 * Holds a strong reference to each handler until release sees its request finished.
	 */
	private static final Map<RequestHandle, AsyncHttpResponseHandler> running = new HashMap<RequestHandle, AsyncHttpResponseHandler>();
	private static final Handler main = new Handler(Looper.getMainLooper());

	/** Lets go of the handlers of finished requests, whose replies are already handled. */
	private static final Runnable release = new Runnable() {
		@Override
		public void run() {
			// keep runs on callers' threads and release on the main thread, so both lock the map.
			synchronized (running) {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// looping over keySet.
				for (Iterator<RequestHandle> i = running.keySet().iterator(); i.hasNext();)
					if (i.next().isFinished())
						i.remove();
			}
		}
	};

	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext shared,
				HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
			// The child context reads the shared one's attributes, such as cookies, but keeps its
			// own writes. Requests that run together then no longer see each other's connection.
			return super.sendRequest(httpClient, new BasicHttpContext(shared), request, contentType, handler, context);
		}
	};

	static {
		// With 0 core threads and a SynchronousQueue, each request starts on a thread at once and
		// never waits in a queue. Idle threads end after 60 s.
		client.setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>()) {
			@Override
			protected void afterExecute(Runnable request, Throwable error) {
				// The request's reply is on the main thread's queue by now, ahead of this.
				main.post(release);
			}
		});
	}

	public static RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// The entry is added after the request is sent. It stays until a later release finds the
		// request finished.
		return keep(client.get(url, params, handler), handler);
	}

	public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		return keep(client.post(url, params, handler), handler);
	}

	private static RequestHandle keep(RequestHandle request, AsyncHttpResponseHandler handler) {
		synchronized (running) {
			running.put(request, handler);
		}
		return request;
	}
}
