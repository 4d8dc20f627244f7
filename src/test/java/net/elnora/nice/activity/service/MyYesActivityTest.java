/*
 * Robolectric tests of MyYesActivity, the screen that shows the user's plan status. Each test logs
 * in, prepares orders and courses in the in-test server's Db through the ServiceTestCase helpers,
 * opens the screen and polls until a panel button shows, because the status arrives
 * asynchronously. Tests that need a reload keep the ActivityController so that pause().resume()
 * can make the screen fetch its status again. The logged-in uid lives in the NiceUserInfo
 * singleton, and the tests switch it to make requests fail.
 */
package net.elnora.nice.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;

public class MyYesActivityTest extends ServiceTestCase {

	@Test
	public void unpaidOrderShowsItsPlanAndStaysUnpaidAfterThePayPage() throws Exception {
		String uid = registerAndLogIn();
		// Service type 7 is the plan the status text below names as 12 months.
		String num = placeOrder(uid, 7);
		// The test builds the activity through a controller rather than open(), so it can pause
		// and resume the same instance later.
		ActivityController<MyYesActivity> controller = Robolectric.buildActivity(MyYesActivity.class).setup();
		MyYesActivity yes = controller.get();
		waitUntil(() -> shown(yes.getWindow().getDecorView(), R.id.btn_btn1));
		assertTrue(text(yes.getWindow().getDecorView(), R.id.tv_no_pay_info).contains("你已经订购了YES减肥服务12个月"));

		click(yes, R.id.btn_btn1);
		PayViewActivity pay = open(PayViewActivity.class, started(yes, PayViewActivity.class));
		String payUrl = shadowOf((WebView) pay.findViewById(R.id.pay_webview)).getLastLoadedUrl();
		// num is what placeOrder cut from the "num=" query of the server's pay address, so the pay
		// page must be asked for with that same order.
		assertEquals(server.host() + "yes/payPage?num=" + num, payUrl);
		assertTrue(get(payUrl).contains("未支付"));

		// Resuming reloads the status. An order "state" of "1" means unpaid ("2" is what markPaid
		// sets), so visiting the pay page changed nothing.
		controller.pause().resume();
		waitUntil(() -> shown(yes.getWindow().getDecorView(), R.id.btn_btn1));
		assertEquals("1", server.db.find("orders", "num", num).getString("state"));
	}

	@Test
	public void paidPlanShowsItsCourseAndOpensThePlanPage() throws Exception {
		String uid = registerAndLogIn();
		// Type 2 is the plan that the course page below calls 3 months.
		String num = placeOrder(uid, 2);
		markPaid(num);
		ActivityController<MyYesActivity> controller = Robolectric.buildActivity(MyYesActivity.class).setup();
		MyYesActivity yes = controller.get();
		waitUntil(() -> panel(yes).contains("你已经成功订购YES减肥服务"));

		// The plan was made 2 days ago, starts tomorrow and ends in 90 days. Only after the resume
		// does the screen see it and show btn_execute_course.
		course(num, -2, 1, 90);
		controller.pause().resume();
		waitUntil(() -> shown(yes.getWindow().getDecorView(), R.id.btn_execute_course));
		click(yes, R.id.btn_execute_course);
		ShowThePlanActivity plan = open(ShowThePlanActivity.class, started(yes, ShowThePlanActivity.class));
		WebView page = (WebView) plan.findViewById(R.id.webview_common_problems);
		// The WebView is given its URL asynchronously, so the test polls until a load has been
		// recorded.
		waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("评测方案", text(plan.getWindow().getDecorView(), R.id.tv_title));
		assertTrue(get(shadowOf(page).getLastLoadedUrl()).startsWith("评测方案：YES减肥服务3个月"));
		// 刷新 asks for the same page again
		page.loadUrl("about:blank");
		click(plan, R.id.bn_refresh);
		waitUntil(() -> shadowOf(page).getLastLoadedUrl().endsWith("&type=1"));
	}

	@Test
	public void failedStatusOffersARefreshThenTheNothingBoughtPanel() throws Exception {
		String uid = registerAndLogIn();
		// The test relies on no user having id "0", so the status request fails and the screen
		// offers bn_refresh.
		NiceUserInfo.getInstance().setUId("0");
		MyYesActivity yes = open(MyYesActivity.class);
		waitUntil(() -> shown(yes.getWindow().getDecorView(), R.id.bn_refresh));

		// The real uid has no orders, so after the refresh the nothing-bought panel replaces the
		// refresh button.
		NiceUserInfo.getInstance().setUId(uid);
		click(yes, R.id.bn_refresh);
		waitUntil(() -> shown(yes.getWindow().getDecorView(), R.id.btn_no_buy));
		assertTrue(!shown(yes.getWindow().getDecorView(), R.id.bn_refresh));
		assertTrue(panel(yes).contains("你还没有订购减肥服务"));
		click(yes, R.id.btn_no_buy);
		// started() throws if the next intent targets another activity.
		started(yes, SelectServiceActivity.class);
	}

	@Test
	public void unpaidStatusWithoutTheOrderListOffersARefresh() throws Exception {
		String uid = registerAndLogIn();
		placeOrder(uid, 7);
		MyYesActivity yes;
		// the stand-in answers the status only once the user is logged out, so the order list
		// asked for after it is refused
		synchronized (server.db) {
			yes = open(MyYesActivity.class);
			NiceUserInfo.getInstance().setUId("0");
		}
		waitUntil(() -> shown(yes.getWindow().getDecorView(), R.id.bn_refresh));

		NiceUserInfo.getInstance().setUId(uid);
		click(yes, R.id.bn_refresh);
		waitUntil(() -> shown(yes.getWindow().getDecorView(), R.id.btn_btn1));
	}

	/** The texts of the status panel that shows. */
	private static String panel(MyYesActivity yes) {
		ViewGroup content = (ViewGroup) yes.findViewById(R.id.my_yes_content);
		// Before a panel is added, this returns "", so polls on contains() keep waiting instead of
		// failing.
		return content.getChildCount() == 0 ? "" : texts(content.getChildAt(0));
	}

	/**
	 * The walk is depth-first. Each TextView, Button included, adds its text and a newline, and
	 * other leaves add nothing. For example, a group holding "A" and a button "B" gives "A\nB\n".
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder all = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all.append(texts(((ViewGroup) v).getChildAt(i)));
		return all.toString();
	}
}
