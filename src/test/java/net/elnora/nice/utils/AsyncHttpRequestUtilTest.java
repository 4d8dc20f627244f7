package net.elnora.nice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import net.elnora.nice.AppTestCase;

public class AsyncHttpRequestUtilTest extends AppTestCase {

	@Test
	public void aReplyReachesAHandlerThatNothingElseHolds() throws Exception {
		final AtomicReference<String> reply = new AtomicReference<String>();
		RequestParams params = new RequestParams();
		params.put("name", "13800000001");
		params.put("pwd", "123456");
		RequestHandle request = AsyncHttpRequestUtil.get(UrlHelper.getAbsoluteUrl(UrlHelper.LOGIN), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						reply.set(content);
					}
				});
		for (int i = 0; i < 1500 && !request.isFinished(); i++)
			Thread.sleep(20);
		// the reply waits on the main thread's queue while collections run
		for (int i = 0; i < 3; i++) {
			System.gc();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("the reply was dropped", reply.get());
		assertEquals(200000, new JSONObject(reply.get()).getInt("r_e"));
	}
}
