/*
 * Records a weight through the record screen, then follows the intent it starts to the history
 * screen and reads the first history row to check the date format, the weight and the day's energy
 * balance. The other tests show that an out-of-range weight, or a weight saved by a user who is
 * not logged in, is refused and leaves the screen open.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;

public class RecordWeightActivityTest extends AppTestCase {

	@Test
	public void recordedWeightShowsInTheHistory() throws Exception {
		String uid = registerAndLogIn();
		RecordWeightActivity record = open(RecordWeightActivity.class);
		((TextView) record.findViewById(R.id.record_weight_data)).setText("2026-3-7");
		type(record, R.id.record_weight_number, "65");
		click(record, R.id.record_weight_title_submit);
		waitUntil(() -> record.isFinishing());

		Intent next = shadowOf(record).getNextStartedActivity();
		assertEquals(RecordHistoryActivity.class.getName(), next.getComponent().getClassName());
		RecordHistoryActivity history = open(RecordHistoryActivity.class, next);
		ListView list = (ListView) history.findViewById(R.id.record_history_list);
		waitUntil(() -> list.getAdapter() != null);
		// The history list has no children until it is measured and laid out, and the local text
		// helper reads child 0.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("2026-03-07", text(list, R.id.record_history_list_item_text_01));
		assertEquals("65.0kg", text(list, R.id.record_history_list_item_text_04));
		// no food or sport that day: intake 0 and the BMR of a 25-year-old woman of 160 cm
		assertEquals("1364.0千卡", text(list, R.id.record_history_list_item_text_03));
		assertEquals("亏空", text(list, R.id.history_result));
		// With nothing eaten or burned, the shortfall equals the basal rate, 1364 − 0, shown here
		// without a decimal.
		assertEquals("1364千卡", text(list, R.id.record_history_list_item_text_06));
		assertEquals(1, server.db.all("weights", "uid", uid).size());
	}

	@Test
	public void weightOutOfRangeIsRefused() throws Exception {
		String uid = registerAndLogIn();
		RecordWeightActivity record = open(RecordWeightActivity.class);
		// 250 lies above the accepted upper bound of 200.
		type(record, R.id.record_weight_number, "250");
		click(record, R.id.record_weight_title_submit);
		settle();
		assertEquals("体重范围在30-200之间有效!", toast());
		assertTrue(!record.isFinishing());
		assertTrue(server.db.all("weights", "uid", uid).isEmpty());
	}

	@Test
	public void guestsWeightIsNotRecorded() throws Exception {
		// There is no registerAndLogIn here, so the save runs for a guest; the failure toast
		// arrives asynchronously, hence waitUntil rather than settle.
		RecordWeightActivity record = open(RecordWeightActivity.class);
		type(record, R.id.record_weight_number, "65");
		click(record, R.id.record_weight_title_submit);
		waitUntil(() -> "记录体重失败".equals(toast()));
		assertTrue(!record.isFinishing());
	}

	/**
	 * Reads a view from child 0, the first history row, so the list must already be laid out.
	 */
	private static String text(ListView list, int id) {
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}
}
