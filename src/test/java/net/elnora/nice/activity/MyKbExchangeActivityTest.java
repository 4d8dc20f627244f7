/*
 * Exercises the points-to-coins exchange screen against the server's database: it seeds a points
 * balance, types an amount, presses exchange and reads both balances back. The screen clears its
 * input box once an exchange succeeds, so the tests wait for an empty box before checking the
 * server.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.view.View;
import android.widget.EditText;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;

/**
 * The profile (NewsApp/getSpaceInfo) that shows the points and coins is another area's: these
 * tests check what the exchange changes on the server.
 */
public class MyKbExchangeActivityTest extends AppTestCase {

	@Test
	public void pointsAreExchangedForKCoins() throws Exception {
		String uid = registerAndLogIn();
		server.db.user(uid).put("integral", 250);
		MyKbExchangeActivity kb = open(MyKbExchangeActivity.class);
		EditText points = (EditText) kb.findViewById(R.id.et_exchange_kb);
		type(kb, R.id.et_exchange_kb, "200");
		click(kb, R.id.btn_exchange_kb);
		waitUntil(() -> points.length() == 0);
		assertEquals("兑换成功，获得20个K币", toast());
		// 200 points at ten points per coin give 20 coins and leave 250 − 200 = 50 points.
		assertEquals(50, server.db.user(uid).getIntValue("integral"));
		assertEquals(20, server.db.user(uid).getIntValue("coin"));

		click(kb, R.id.tv_my_kb_how_to_pay);
		assertEquals(HowToPlayKBActivity.class.getName(),
				shadowOf(kb).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyOrTooManyPointsAreRefused() throws Exception {
		String uid = registerAndLogIn();
		server.db.user(uid).put("integral", 250);
		MyKbExchangeActivity kb = open(MyKbExchangeActivity.class);
		// An empty box is refused at once, with no wait, while the too-large amount needs the
		// asynchronous answer before its toast appears.
		click(kb, R.id.btn_exchange_kb);
		assertEquals("输入不能为空...", toast());
		type(kb, R.id.et_exchange_kb, "300");
		click(kb, R.id.btn_exchange_kb);
		waitUntil(() -> "亲，您的积分不足！".equals(toast()));
		assertEquals(250, server.db.user(uid).getIntValue("integral"));
		assertEquals(0, server.db.user(uid).getIntValue("coin"));
	}

	@Test
	public void balanceStillLoadsAfterThreeExchanges() throws Exception {
		String uid = registerAndLogIn();
		server.db.user(uid).put("integral", 30);
		MyKbExchangeActivity kb = open(MyKbExchangeActivity.class);
		EditText points = (EditText) kb.findViewById(R.id.et_exchange_kb);
		for (int i = 0; i < 3; i++) {
			// settle lets the screen's pending work finish before the next amount is typed.
			settle();
			type(kb, R.id.et_exchange_kb, "10");
			click(kb, R.id.btn_exchange_kb);
			waitUntil(() -> points.length() == 0);
		}
		settle();
		// Three exchanges of 10 points at ten points per coin give 3 coins and use up all 30
		// points.
		assertEquals(3, server.db.user(uid).getIntValue("coin"));
		// After repeated exchanges the balance area must still show and the loading-failed view
		// must stay hidden.
		assertEquals(View.VISIBLE, kb.findViewById(R.id.rl_mid_my_kb).getVisibility());
		assertEquals(View.GONE, kb.findViewById(R.id.include_loading_failed).getVisibility());
	}
}
