/*
 * Drives the gift store as a user would: a logged-in user with a seeded coin balance opens the
 * store grid, picks the second gift, follows the started intents into the gift detail screen and
 * exchanges it, then checks the balance and the exchange rows on the server's database. A second
 * test opens the detail screen directly with too small a balance and checks that the refusal
 * changes nothing. Each screen is reached by opening the intent the previous one started, so the
 * order of clicks and getNextStartedActivity calls matters.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.GridView;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;

public class MyGiftActivityTest extends AppTestCase {

	@Test
	public void giftIsExchangedForItsOwnPrice() throws Exception {
		String uid = registerAndLogIn();
		server.db.user(uid).put("coin", 300);
		MyGiftActivity store = open(MyGiftActivity.class);
		GridView grid = (GridView) store.findViewById(R.id.pk_tool_store_girdview);
		waitUntil(() -> grid.getAdapter().getCount() > 0);
		// The grid has no size under the test runner until it is measured and laid out; without
		// this, getChildAt finds no cell views to read.
		grid.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		View cell = grid.getChildAt(1);
		assertEquals("瑜伽垫", text(cell, R.id.tool_name));
		assertEquals("K币：200", text(cell, R.id.tool_price));
		// the cell itself opens the gift, as its button does
		grid.performItemClick(cell, 1, 1);
		Intent tapped = shadowOf(store).getNextStartedActivity();
		assertEquals(ToolStoreTagEndActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals(2, tapped.getIntExtra("goods_id", 0));
		// This starts a second intent; because the cell click's intent was already taken above,
		// the next getNextStartedActivity returns this one.
		cell.findViewById(R.id.tool_btn).performClick();

		ToolStoreTagEndActivity gift = open(ToolStoreTagEndActivity.class, shadowOf(store).getNextStartedActivity());
		EditText coins = (EditText) gift.findViewById(R.id.goods_K_coin);
		waitUntil(() -> coins.length() > 0);
		assertEquals("200", coins.getText().toString());
		assertEquals("K币兑换：200", text(gift.getWindow().getDecorView(), R.id.goods_price_exchange));
		assertEquals("TPE", text(gift.getWindow().getDecorView(), R.id.goods_phong));
		// the typed amount is not what is charged
		type(gift, R.id.goods_K_coin, "1");
		click(gift, R.id.goods_exchange_btn);
		waitUntil(() -> gift.isFinishing());

		Intent done = shadowOf(gift).getNextStartedActivity();
		assertEquals(ToolStoreExchangeActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(server.host() + "img/goods2.png", done.getStringExtra("url"));
		open(ToolStoreExchangeActivity.class, done);
		// The 300 seeded coins minus the 200 price leave 100.
		assertEquals(100, server.db.user(uid).getIntValue("coin"));
		assertEquals(1, server.db.all("exchanges", "uid", uid).size());
	}

	@Test
	public void tooFewCoinsAreRefusedAndNothingIsDebited() throws Exception {
		String uid = registerAndLogIn();
		server.db.user(uid).put("coin", 100);
		// The detail screen is opened straight from an intent for goods id 2, the same 200-coin
		// gift, against a balance of only 100.
		Intent intent = new Intent().putExtra("goods_id", 2);
		ToolStoreTagEndActivity gift = open(ToolStoreTagEndActivity.class, intent);
		EditText coins = (EditText) gift.findViewById(R.id.goods_K_coin);
		waitUntil(() -> coins.length() > 0);
		click(gift, R.id.goods_exchange_btn);
		waitUntil(() -> "亲，您的K币不足！".equals(toast()));
		assertFalse(gift.isFinishing());
		assertEquals(100, server.db.user(uid).getIntValue("coin"));
		assertTrue(server.db.all("exchanges", "uid", uid).isEmpty());
	}
}
