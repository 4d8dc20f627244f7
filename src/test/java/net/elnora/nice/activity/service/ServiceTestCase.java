package net.elnora.nice.activity.service;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.elnora.nice.AppTestCase;

/** The service screens' tests: orders placed and marked paid through the stand-in itself. */
public abstract class ServiceTestCase extends AppTestCase {

	/** Places an order of a plan through the stand-in's order path; gives its "num". */
	protected static String placeOrder(String uid, int serviceType) throws Exception {
		// The reply's "r_c" is the pay address, which ends in "num=<num>", as the tests' pay-page
		// checks show.
		JSONObject reply = JSON.parseObject(get("yes/yesPay?uid=" + uid + "&service_type=" + serviceType));
		String payUrl = reply.getString("r_c");
		// Takes everything after the first "num=", so num must be the last parameter:
		// ".../yes/payPage?num=1005" gives "1005".
		return payUrl.substring(payUrl.indexOf("num=") + 4);
	}

	/** What stands in for a completed payment: only a test marks an order paid. */
	protected static void markPaid(String num) {
		// A placed order reads "1" (unpaid); "2" is what the order list shows as paid.
		server.db.find("orders", "num", num).put("state", "2");
	}

	/** The coaching of a paid order: plan made, started and ended so many days from now. */
	protected static void course(String num, int planAt, int start, int end) {
		// Offsets are in days from now: course(num, -2, 1, 90) is a plan made two days ago,
		// starting tomorrow and ending in 90 days.
		JSONObject course = new JSONObject();
		course.put("num", num);
		course.put("plan_at", day(planAt));
		course.put("start", day(start));
		course.put("end", day(end));
		server.db.add("courses", course);
	}

	protected static List<JSONObject> orders(String uid) {
		return server.db.all("orders", "uid", uid);
	}

	protected static String get(String path) throws Exception {
		// A path without "http" is taken relative to server.host(), which therefore ends in "/".
		try (InputStream in = new URL(path.startsWith("http") ? path : server.host() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The activity that the screen started, checked by class, for opening it in turn. */
	protected static Intent started(Activity screen, Class<?> next) throws Exception {
		Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call takes the next start;
		// two calls in a row need two starts.
		waitUntil(() -> (intent[0] = shadowOf(screen).getNextStartedActivity()) != null);
		// Fails naming the class actually started, not the one expected.
		if (!next.getName().equals(intent[0].getComponent().getClassName()))
			throw new AssertionError("started " + intent[0].getComponent().getClassName());
		return intent[0];
	}

	protected static boolean shown(View root, int id) {
		View v = root.findViewById(id);
		// False for an id missing from the tree, and for a view that is hidden itself or through
		// any parent.
		return v != null && v.isShown();
	}

	private static String day(int days) {
		// Keeps the current time of day; only the date moves.
		return LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
