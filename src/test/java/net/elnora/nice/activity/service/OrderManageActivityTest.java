/*
 * Robolectric tests of OrderManageActivity, whose ViewPager holds two tab pages, each with its own
 * order_list. Rows exist only after layout, so the tests measure and lay out each list by hand
 * before reading the rows. They check the row texts and the pay button, that a pay answer arriving
 * after the screen is destroyed opens nothing, the empty view with its links, and that a page
 * whose fragment view is rebuilt shows its orders again.
 */
package net.elnora.nice.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.alibaba.fastjson.JSONObject;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import net.elnora.nice.R;

public class OrderManageActivityTest extends ServiceTestCase {

	@Test
	public void ordersShowAndAnUnpaidOneOpensThePayPage() throws Exception {
		String uid = registerAndLogIn();
		// The paid order is placed first, and the assertions below expect the later, unpaid one in
		// row 0.
		String paid = placeOrder(uid, 8);
		markPaid(paid);
		String unpaid = placeOrder(uid, 3);
		OrderManageActivity manage = open(OrderManageActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.order_list);
		waitUntil(() -> list.getAdapter() != null);
		// Without measure and layout, the ListView creates no row views and getChildAt(0) would be
		// null. 480 by 800 is enough height for both rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);

		View first = list.getChildAt(0);
		JSONObject order = server.db.find("orders", "num", unpaid);
		assertEquals(order.getString("order_sn"), text(first, R.id.order_no));
		// Type 3 is the 6-month plan at 898, and type 8 is the plan named in the second row.
		assertEquals("898", text(first, R.id.total_money));
		assertEquals(order.getString("date"), text(first, R.id.created_at));
		assertEquals("YES减肥服务6个月", text(first, R.id.service_name));
		assertEquals("未付款", text(first, R.id.or_state));
		View second = list.getChildAt(1);
		assertEquals("耳穴特色服务", text(second, R.id.service_name));
		assertEquals("已付款", text(second, R.id.or_state));
		// Only the unpaid row keeps its pay button.
		assertEquals(View.GONE, second.findViewById(R.id.pay_btn).getVisibility());

		first.findViewById(R.id.pay_btn).performClick();
		PayViewActivity pay = open(PayViewActivity.class, started(manage, PayViewActivity.class));
		assertEquals(server.host() + "yes/payPage?num=" + unpaid,
				shadowOf((WebView) pay.findViewById(R.id.pay_webview)).getLastLoadedUrl());
		// find() returns the stored row itself, so this reads the order's current state. Paying
		// through the page has not marked it paid.
		assertEquals("1", order.getString("state"));

		// with the window's focus the bar under the two tabs takes the width of one
		manage.onWindowFocusChanged(true);
		// Lets the work queued on the main looper run before the widths are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// For example, a bar 480 wide gives an indicator 240 wide.
		assertEquals(manage.findViewById(R.id.chart_move_bg).getWidth() / 2,
				manage.findViewById(R.id.chart_move_bg_img).getWidth());
	}

	@Test
	public void leavingBeforeThePayPageComesOpensNothing() throws Exception {
		String uid = registerAndLogIn();
		JSONObject order = server.db.find("orders", "num", placeOrder(uid, 3));
		ActivityController<OrderManageActivity> controller = Robolectric.buildActivity(OrderManageActivity.class).setup();
		// The pager's two children are the tab pages. The loop takes the pay button of the first
		// row in each, and both rows show the same unpaid order.
		ViewGroup pages = (ViewGroup) controller.get().findViewById(R.id.chart_viewpager);
		View[] pay = new View[2];
		for (int i = 0; i < 2; i++) {
			ListView list = (ListView) pages.getChildAt(i).findViewById(R.id.order_list);
			waitUntil(() -> list.getAdapter() != null);
			list.measure(0, 0);
			list.layout(0, 0, 480, 800);
			pay[i] = list.getChildAt(0).findViewById(R.id.pay_btn);
		}
		// the stand-in answers the pay requests only once the screen is gone
		synchronized (server.db) {
			pay[0].performClick();
			pay[1].performClick();
			controller.pause().stop().destroy();
		}
		// Per SelectServiceActivityTest, the order records "userua" once a pay request reaches the
		// server, so this shows a request was served before the test checks that nothing was
		// started.
		waitUntil(() -> order.containsKey("userua"));
		settle();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void noOrdersShowsTheEmptyViewWhichOpensTheServicesAndLoadsAgain() throws Exception {
		String uid = registerAndLogIn();
		OrderManageActivity manage = open(OrderManageActivity.class);
		waitUntil(() -> manage.findViewById(R.id.rl_no_order_list) != null
				&& manage.findViewById(R.id.rl_no_order_list).getVisibility() == View.VISIBLE);
		assertEquals("你还没有订单", toast());
		assertTrue(manage.findViewById(R.id.order_list).getVisibility() == View.GONE);

		// This order stays invisible until a page's tv_refresh loads again.
		placeOrder(uid, 3);
		ViewGroup pages = (ViewGroup) manage.findViewById(R.id.chart_viewpager);
		assertEquals(2, pages.getChildCount());
		for (int i = 0; i < 2; i++) {
			View page = pages.getChildAt(i);
			waitUntil(() -> page.findViewById(R.id.rl_no_order_list).getVisibility() == View.VISIBLE);
			// Each page's links work: the service link starts SelectServiceActivity and refresh
			// brings the list back.
			page.findViewById(R.id.tv_select_service).performClick();
			started(manage, SelectServiceActivity.class);
			page.findViewById(R.id.tv_refresh).performClick();
			waitUntil(() -> page.findViewById(R.id.order_list).getVisibility() == View.VISIBLE);
		}

		// a page whose view is made again (as the pager does) shows its orders again
		FragmentManager fragments = manage.getSupportFragmentManager();
		for (int i = 0; i < 2; i++) {
			// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
			// Detaching and attaching destroys and recreates the fragment's view, and
			// executePendingTransactions applies each step at once.
			Fragment page = fragments.findFragmentByTag("android:switcher:" + R.id.chart_viewpager + ":" + i);
			fragments.beginTransaction().detach(page).commit();
			fragments.executePendingTransactions();
			fragments.beginTransaction().attach(page).commit();
			fragments.executePendingTransactions();
			ListView list = (ListView) page.getView().findViewById(R.id.order_list);
			// The count is 1 because that is the single order placed above.
			waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		}
	}
}
