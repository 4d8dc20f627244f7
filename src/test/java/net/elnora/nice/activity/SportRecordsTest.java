/*
 * Tests the sport screens: searching sports by name with paging, recording the minutes of a chosen
 * sport, listing and deleting records by date, and the history row that sets a day's food intake
 * against the heat burned. Records are either made through the screens or seeded into the server's
 * database with add. Screens are reached from hand-built intents or from the intents that earlier
 * screens start. Most checks wait for asynchronous loads, then measure and lay out a list so that
 * its row views exist.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.bean.SportRecordBean;
import net.elnora.nice.bean.SportTypeBean;

public class SportRecordsTest extends AppTestCase {

	@Test
	public void searchListsSportsPagesOnAndOpensOne() throws Exception {
		SearchSportActivity search = open(SearchSportActivity.class,
				intent(SearchSportActivity.class).putExtra("name", "跑"));
		PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.search_list);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> list.getAdapter() != null);
		// The list keeps one header row ahead of the results, so the count minus 1 gives the two
		// sports found.
		assertEquals(2, list.getCount() - 1);
		type(search, R.id.search_text_edit, "球");
		click(search, R.id.type_search_btn);
		// a pull while the search runs ends its refresh
		pull.onRefreshing(true);
		// Ten results fill the first page, and the refreshing flag must also have cleared.
		waitUntil(() -> list.getCount() - 1 == 10 && !WayActivityTest.refreshing(pull));
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// Position 1 is the first result after the header; subtracting the first visible position
		// turns it into a child index.
		View first = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("篮球", text(first, R.id.sport_list_item_text_01));
		assertEquals("时间:30分钟", text(first, R.id.sport_list_item_text_02));
		assertEquals("热量:200大卡", text(first, R.id.sport_list_item_text_03));

		search.onPullUpToRefresh(pull);
		// The second page adds a single result, making 11 in all.
		waitUntil(() -> list.getCount() - 1 == 11);
		assertEquals("篮球", ((SportTypeBean) list.getItemAtPosition(1)).getSportName());
		assertEquals("棒球", ((SportTypeBean) list.getItemAtPosition(11)).getSportName());

		// Position 11 is the last result, because the header counts as position 0.
		list.performItemClick(null, 11, 0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(RecordSportActivity.class.getName(), next.getComponent().getClassName());
		// The chosen sport travels to the record screen as a serialized bean under the group_id
		// extra.
		assertEquals("21", ((SportTypeBean) next.getSerializableExtra("group_id")).getSport_Id());

		// a search that finds nothing empties the list
		type(search, R.id.search_text_edit, "划船");
		click(search, R.id.type_search_btn);
		waitUntil(() -> list.getCount() - 1 == 0);
	}

	@Test
	public void recordedSportBurnsItsShareOfTheReferenceHeat() throws Exception {
		String uid = registerAndLogIn();
		// recordIntent passes 250 kcal per 30 minutes, which the screen shows as its reference.
		RecordSportActivity record = open(RecordSportActivity.class, recordIntent());
		assertEquals("250千卡/", text(record, R.id.sport_hot));
		assertEquals("30分钟", text(record, R.id.sport_time));
		type(record, R.id.edit_sport_time, "45");
		click(record, R.id.record_sport_save);
		waitUntil(() -> record.isFinishing());

		List<JSONObject> stored = server.db.all("sportRecords", "uid", uid);
		assertEquals(1, stored.size());
		// 45 minutes of a sport worth 250 kcal per 30 minutes: 250 × 45 / 30 = 375.
		assertEquals(375, stored.get(0).getIntValue("heat"));
		Intent next = shadowOf(record).getNextStartedActivity();
		assertEquals(SportRecordActivity.class.getName(), next.getComponent().getClassName());
		SportRecordActivity sports = open(SportRecordActivity.class, next);
		ListView list = (ListView) sports.findViewById(R.id.record_sport_list);
		waitUntil(() -> list.getCount() == 1);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("慢跑", text(list.getChildAt(0), R.id.record_sport_list_item_text_01));
		assertEquals("时间：45分钟", text(list.getChildAt(0), R.id.record_sport_list_item_text_02));
		assertEquals("热量：375千卡", text(list.getChildAt(0), R.id.record_sport_list_item_text_03));
	}

	@Test
	public void sportWithoutMinutesIsNotRecorded() throws Exception {
		String uid = registerAndLogIn();
		RecordSportActivity record = open(RecordSportActivity.class, recordIntent());
		// With the minutes box left empty, the save is refused on the spot: settle is enough, and
		// no record is stored.
		click(record, R.id.record_sport_save);
		settle();
		assertEquals("请输入运动时间", toast());
		assertFalse(record.isFinishing());
		assertTrue(server.db.all("sportRecords", "uid", uid).isEmpty());
	}

	@Test
	public void guestsSportIsNotRecorded() throws Exception {
		// With no login, the failure toast arrives asynchronously and the screen stays open.
		RecordSportActivity record = open(RecordSportActivity.class, recordIntent());
		type(record, R.id.edit_sport_time, "45");
		click(record, R.id.record_sport_save);
		waitUntil(() -> "记录运动失败".equals(toast()));
		assertFalse(record.isFinishing());
	}

	@Test
	public void sportListFollowsThePickedDateAndEmptiesOnDelete() throws Exception {
		String uid = registerAndLogIn();
		// One record is dated today and one another day; the screen opens on today's date, so only
		// the first is listed.
		add(uid, LocalDate.now().toString(), "慢跑");
		add(uid, "2026-03-07", "游泳");
		// setup keeps the controller, so the screen can be paused and resumed later.
		ActivityController<SportRecordActivity> screen = Robolectric
				.buildActivity(SportRecordActivity.class, intent(SportRecordActivity.class)).setup();
		SportRecordActivity sports = screen.get();
		ListView list = (ListView) sports.findViewById(R.id.record_sport_list);
		waitUntil(() -> names(list).equals(Arrays.asList("慢跑")));

		click(sports, R.id.record_sport_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 2 picks the third month, which gives the second
		// seeded record's date.
		picker.updateDate(2026, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> names(list).equals(Arrays.asList("游泳")));

		// A long press on row 0 asks for confirmation, and the positive button deletes that
		// record.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> names(list).isEmpty());
		// Only the shown record is deleted; today's record remains on the server.
		assertEquals(1, server.db.all("sportRecords", "uid", uid).size());
		// coming back to the screen keeps the picked date's list
		screen.pause().resume();
		settle();
		assertTrue(names(list).isEmpty());

		type(sports, R.id.edit_search, "球");
		click(sports, R.id.search_sport_btn);
		Intent next = shadowOf(sports).getNextStartedActivity();
		assertEquals(SearchSportActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("球", next.getStringExtra("name"));
	}

	@Test
	public void historyCountsTheDaysIntakeAndBurnedHeat() throws Exception {
		registerAndLogIn();
		// A 150 g portion at 116 per 100 g: 116 × 150 / 100 = 174 taken in, as the history row
		// shows.
		RecordDietActivity diet = open(RecordDietActivity.class, intent(RecordDietActivity.class)
				.putExtra("food_name", "米饭").putExtra("food_calory", "116").putExtra("food_id", 1).putExtra("type", 0));
		((Button) diet.findViewById(R.id.record_diet_date)).setText("2026-3-7");
		type(diet, R.id.food_weight, "150");
		click(diet, R.id.record_sport_save);
		waitUntil(() -> diet.isFinishing());
		RecordSportActivity sport = open(RecordSportActivity.class, recordIntent());
		((Button) sport.findViewById(R.id.sport_record_date)).setText("2026-3-7");
		type(sport, R.id.edit_sport_time, "45");
		click(sport, R.id.record_sport_save);
		waitUntil(() -> sport.isFinishing());

		RecordHistoryActivity history = open(RecordHistoryActivity.class, intent(RecordHistoryActivity.class));
		ListView list = (ListView) history.findViewById(R.id.record_history_list);
		waitUntil(() -> list.getAdapter() != null);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(0);
		assertEquals("2026-03-07", text(row, R.id.record_history_list_item_text_01));
		assertEquals("174千卡", text(row, R.id.record_history_list_item_text_02));
		assertEquals("375千卡", text(row, R.id.record_history_list_item_text_05));
		assertEquals("亏空", text(row, R.id.history_result));
		// Burned minus eaten gives 375 − 174 = 201, which the row reports as a shortfall.
		assertEquals("201千卡", text(row, R.id.record_history_list_item_text_06));
	}

	private static Intent intent(Class<?> screen) {
		// Intents name the screen class against the application context.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** As the sport search starts the record screen: 慢跑, 250 kcal in 30 minutes. */
	private static Intent recordIntent() {
		SportTypeBean sport = new SportTypeBean();
		sport.setSport_Id("3");
		sport.setSportName("慢跑");
		sport.setHeat(250);
		sport.setTime(30);
		return intent(RecordSportActivity.class).putExtra("group_id", sport);
	}

	/**
	 * Seeds a record directly; sport_id, minutes and heat are fixed, and only the date and name
	 * vary.
	 */
	private static void add(String uid, String date, String name) {
		JSONObject record = new JSONObject();
		record.put("uid", uid);
		record.put("date", date);
		record.put("sport_id", 1);
		record.put("sport_name", name);
		record.put("sport_time", 30);
		record.put("heat", 200);
		server.db.add("sportRecords", record);
	}

	/**
	 * Collects the sport names the adapter holds, with position 0 as the first record because this
	 * list has no header; when there is no adapter the list comes back empty.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++)
			names.add(((SportRecordBean) list.getItemAtPosition(i)).getSport_name());
		return names;
	}
}
