/*
 * Drives the weight-loss PK screen and its result screen against the test server. The first test
 * seeds two weights and one day of food and sport, then checks the figures the PK screen shows. It
 * picks an opponent and starts a PK after the list reloads on resume. It checks the result
 * screen's scores and the integral awarded, then finds the same opponent refused for the day. The
 * second test plays ten PKs straight through the result screen and checks that an eleventh is
 * refused from either screen. pick finds an opponent by nickname in the adapter and taps that row.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.adapters.HipsterAdapter;
import net.elnora.nice.bean.HipsterInfoBean;

public class LossWeightPkActivityTest extends AppTestCase {

	@Test
	public void pkIsScoredFromBothUsersRecordsAndOnlyOnceADay() throws Exception {
		String uid = registerAndLogIn();
		records(uid);
		ActivityController<LossWeightPkActivity> screen = Robolectric.buildActivity(LossWeightPkActivity.class).setup();
		LossWeightPkActivity pk = screen.get();
		ListView list = (ListView) pk.findViewById(R.id.hipster_candidacy);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// The weights and the food heat and weight shown here come from the records that
		// records(uid) seeded.
		assertEquals("70.0公斤", text(pk, R.id.origin_weight));
		assertEquals("69.0公斤", text(pk, R.id.current_weight));
		assertEquals("2天", text(pk, R.id.lose_weight_days));
		assertEquals("1200千卡/天", text(pk, R.id.intake_heat));
		assertEquals("500克", text(pk, R.id.food_weight));

		View row = pick(list, "小胖");
		assertEquals("false", text(row, R.id.pk_status));
		assertEquals("小胖", text(pk, R.id.hipster_name));
		// the list loads again on resume; the PK is still with the one chosen
		HipsterInfoBean first = (HipsterInfoBean) list.getAdapter().getItem(0);
		screen.pause().resume();
		waitUntil(() -> list.getAdapter().getItem(0) != first);
		click(pk, R.id.pk_btn);
		Intent next = shadowOf(pk).getNextStartedActivity();
		assertEquals(20, next.getIntExtra("pk_id", 0));
		// Starting the PK clears the chosen opponent's name from the screen.
		assertEquals("", text(pk, R.id.hipster_name));

		LossWeightPKResultActivity result = open(LossWeightPKResultActivity.class, next);
		waitUntil(() -> text(result, R.id.hipster_mark).length() > 0);
		assertEquals("恭喜您，减肥PK获胜！", text(result, R.id.pk_result_text));
		assertEquals("+100分", text(result, R.id.score_anim));
		assertEquals("41", text(result, R.id.uid_mark));
		assertEquals("2", text(result, R.id.hipster_mark));
		assertEquals("0.29斤/天", text(result, R.id.user_lose_weight_eff));
		assertEquals("2500.0千卡/天", text(result, R.id.hipster_intake_heat_eff));
		// The server's integral for the user matches the +100 shown on the result screen.
		assertEquals(100, server.db.user(uid).getIntValue("integral"));
		click(result, R.id.how_to_pk);
		assertEquals(HowToPlayPKActivity.class.getName(),
				shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());

		// back on the PK screen, the same opponent is refused for today
		screen.pause().resume();
		// After another resume, the same opponent's row reports status "true", and the PK button
		// is refused with a toast and no started screen.
		waitUntil(() -> "true".equals(text(pick(list, "小胖"), R.id.pk_status)));
		click(pk, R.id.pk_btn);
		assertEquals("您今天已和该用户pk过，改天再来挑战吧!", toast());
		assertNull(shadowOf(pk).getNextStartedActivity());
	}

	@Test
	public void pkIsRefusedWhenTheDaysLimitIsReached() throws Exception {
		String uid = registerAndLogIn();
		// Opponents 20 to 29 give ten PKs, one per result screen, and each is awaited until its
		// score shows.
		for (int opponent = 20; opponent < 30; opponent++) {
			LossWeightPKResultActivity result = open(LossWeightPKResultActivity.class,
					new Intent().putExtra("pk_id", opponent));
			waitUntil(() -> text(result, R.id.hipster_mark).length() > 0);
		}
		LossWeightPKResultActivity eleventh = open(LossWeightPKResultActivity.class, new Intent().putExtra("pk_id", 1));
		waitUntil(() -> "亲,一天只能PK十次哦！".equals(toast()));
		// Ten stored PKs show that the eleventh was not recorded.
		assertEquals(10, server.db.all("pks", "uid", uid).size());

		LossWeightPkActivity pk = open(LossWeightPkActivity.class);
		ListView list = (ListView) pk.findViewById(R.id.hipster_candidacy);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		pick(list, "小胖");
		click(pk, R.id.pk_btn);
		assertEquals("亲,一天只能PK十次哦！", toast());
		assertNull(shadowOf(pk).getNextStartedActivity());
		// The refused result screen never shows the user's score.
		assertEquals("", text(eleventh, R.id.uid_mark));
	}

	/** Two weights a week apart (70 kg, then 69), and one day of food and sport. */
	private static void records(String uid) {
		server.db.add("weights", record(uid, "2026-12-01").fluentPut("weight", 70.0));
		server.db.add("weights", record(uid, "2026-12-08").fluentPut("weight", 69.0));
		server.db.add("foodRecords", record(uid, "2026-12-08").fluentPut("heat", 1200).fluentPut("weight", 500));
		server.db.add("sportRecords", record(uid, "2026-12-08").fluentPut("heat", 300));
	}

	private static JSONObject record(String uid, String date) {
		// The key joins uid and date with a slash, alongside separate uid and date fields.
		return new JSONObject().fluentPut("key", uid + "/" + date).fluentPut("uid", uid).fluentPut("date", date);
	}

	/** Taps the opponent's row; gives the row. */
	private static View pick(ListView list, String nickname) {
		HipsterAdapter adapter = (HipsterAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (nickname.equals(adapter.getItem(i).getNickname())) {
				// The adapter builds the row with no view to reuse, so its texts come from the
				// adapter's current item.
				View row = adapter.getView(i, null, list);
				list.performItemClick(row, i, i);
				return row;
			}
		// Fails the test when no loaded opponent has that nickname.
		throw new AssertionError("no " + nickname);
	}
}
