/*
 * Robolectric tests of SelectServiceActivity. Choosing a plan places its order on the server and
 * opens PayViewActivity on that order's pay page, or reuses an unpaid order of the same plan that
 * already exists. Prices arrive asynchronously, so each test waits for them first.
 */
package net.elnora.nice.activity.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import android.webkit.WebView;

import net.elnora.nice.R;

public class SelectServiceActivityTest extends ServiceTestCase {

	@Test
	public void choosingAPlanOrdersItAndOpensThePayPage() throws Exception {
		String uid = registerAndLogIn();
		SelectServiceActivity select = open(SelectServiceActivity.class);
		// The price text only appears once the server's answer has been shown.
		waitUntil(() -> select.findViewById(R.id.tv_price_three) != null
				&& text(select.getWindow().getDecorView(), R.id.tv_price_three).equals("￥498"));
		assertEquals("￥398", text(select.getWindow().getDecorView(), R.id.tv_price_auricular));

		click(select, R.id.goto_pay_three_month);
		PayViewActivity pay = open(PayViewActivity.class, started(select, PayViewActivity.class));
		List<JSONObject> orders = orders(uid);
		assertEquals(1, orders.size());
		JSONObject order = orders.get(0);
		assertEquals("YES减肥服务3个月", order.getString("name"));
		assertEquals("498", order.getString("money"));
		// "1" is the state of a new, unpaid order.
		assertEquals("1", order.getString("state"));
		// the user agent reaches the server whole although it has spaces
		assertEquals(select.getUAinfo(), order.getString("userua"));
		assertEquals(server.host() + "yes/payPage?num=" + order.getString("num"),
				shadowOf((WebView) pay.findViewById(R.id.pay_webview)).getLastLoadedUrl());
	}

	@Test
	public void planPlacedTwicePaysTheExistingUnpaidOrder() throws Exception {
		String uid = registerAndLogIn();
		// Type 2 is the three-month plan, and the type 7 order shows that only the same plan is
		// reused.
		String num = placeOrder(uid, 2);
		placeOrder(uid, 7);
		SelectServiceActivity select = open(SelectServiceActivity.class);
		waitUntil(() -> select.findViewById(R.id.goto_pay_three_month) != null);

		click(select, R.id.goto_pay_three_month);
		PayViewActivity pay = open(PayViewActivity.class, started(select, PayViewActivity.class));
		assertEquals(server.host() + "yes/payPage?num=" + num,
				shadowOf((WebView) pay.findViewById(R.id.pay_webview)).getLastLoadedUrl());
		// No third order was placed, and the reused one is still unpaid.
		assertEquals(2, orders(uid).size());
		assertEquals("1", server.db.find("orders", "num", num).getString("state"));
	}
}
