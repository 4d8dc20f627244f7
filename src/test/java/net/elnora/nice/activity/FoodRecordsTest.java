/*
 * Covers the food flow. It searches foods and pages the results, shows a food's detail with
 * nutrition and cooking method, and records a weight for a meal. The diet list is checked filtered
 * by meal and picked date, along with deleting, guests and the keyword search started from it. add
 * writes records straight into the server's foodRecords table, so the list tests don't depend on
 * the record screen. DietRecordActivity.type is static and is reset to 0 before each test, so one
 * test's meal choice doesn't carry into the next.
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

import org.junit.Before;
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.bean.FoodItemBean;
import net.elnora.nice.bean.FoodRecordBean;

public class FoodRecordsTest extends AppTestCase {

	@Before
	public void breakfast() {
		DietRecordActivity.type = 0;
	}

	@Test
	public void searchListsFoodsPagesOnAndOpensOne() throws Exception {
		// The name extra starts a search for 鸡蛋 as the screen opens.
		SearchActivity search = open(SearchActivity.class, intent(SearchActivity.class).putExtra("name", "鸡蛋"));
		PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.search_list);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> list.getAdapter() != null);
		// getCount includes one header row, so one is subtracted: two foods match 鸡蛋.
		assertEquals(2, list.getCount() - 1);
		type(search, R.id.search_text_edit, "米");
		click(search, R.id.type_search_btn);
		// a pull while the search runs ends its refresh
		pull.onRefreshing(true);
		// Ten rows is the first page for 米.
		waitUntil(() -> list.getCount() - 1 == 10 && !WayActivityTest.refreshing(pull));
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// Adapter position 1 is the first food after the header.
		View first = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("米饭", text(first, R.id.text_1));
		// Heat is shown per 100 grams.
		assertEquals("热量:116大卡(每100克)", text(first, R.id.text_2));

		// Pulling up fetches the next page, which adds one food: 11 in all for 米, the last being
		// 小米南瓜粥.
		search.onPullUpToRefresh(pull);
		waitUntil(() -> list.getCount() - 1 == 11);
		assertEquals("米饭", ((FoodItemBean) list.getItemAtPosition(1)).getFood_name());
		assertEquals("小米南瓜粥", ((FoodItemBean) list.getItemAtPosition(11)).getFood_name());

		// Position 1 opens the detail, passing the FoodItemBean with food_id 1 under
		// PARTNERS_DYNAMIC_FLAG.
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(DishesTypeItemTagEndActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, ((FoodItemBean) next.getSerializableExtra("PARTNERS_DYNAMIC_FLAG")).getFood_id());

		// a search that finds nothing empties the list
		type(search, R.id.search_text_edit, "蛋糕");
		click(search, R.id.type_search_btn);
		waitUntil(() -> list.getCount() - 1 == 0);
	}

	@Test
	public void dishShowsNutritionAndMethodAndRecordsForAMeal() throws Exception {
		// Food 1001 is a dish with a cooking method.
		DishesTypeItemTagEndActivity detail = detail(1001);
		TextView method = (TextView) detail.findViewById(R.id.food_tag_methods);
		// Waiting for the method text means the detail reply has been applied.
		waitUntil(() -> method.getText().length() > 0);
		assertEquals("西红柿炒鸡蛋", text(detail, R.id.food_tag_02));
		assertEquals("86", text(detail, R.id.food_tag_03));
		assertEquals("家常菜", text(detail, R.id.food_tag_appraise));
		assertEquals("5.5", text(detail, R.id.food_protein));
		assertEquals("0.5", text(detail, R.id.food_fiber_dietary));
		assertTrue(method.getText().toString().startsWith("1. 鸡蛋打散"));

		// The record button forwards name, calories as a string, id and type 2 to the record
		// screen.
		click(detail, R.id.food_btn_03);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(RecordDietActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("西红柿炒鸡蛋", next.getStringExtra("food_name"));
		assertEquals("86", next.getStringExtra("food_calory"));
		assertEquals(1001, next.getIntExtra("food_id", 0));
		assertEquals(2, next.getIntExtra("type", 0));
	}

	@Test
	public void plainFoodHasNoMethodAndShowsMissingValues() throws Exception {
		// Food 4 is a plain food: missing fiber shows 暂无, a missing appraisal shows 暂无评价, and the
		// method block is hidden.
		DishesTypeItemTagEndActivity detail = detail(4);
		waitUntil(() -> "大米粥".equals(text(detail, R.id.food_tag_02)));
		assertEquals("暂无", text(detail, R.id.food_fiber_dietary));
		assertEquals("暂无评价", text(detail, R.id.food_tag_appraise));
		assertEquals(View.GONE, detail.findViewById(R.id.food_tag_methods).getVisibility());
	}

	@Test
	public void recordedFoodIsListedUnderItsMeal() throws Exception {
		String uid = registerAndLogIn();
		RecordDietActivity record = open(RecordDietActivity.class, recordIntent());
		// The type extra 1 preselects spinner position 1.
		assertEquals(1, ((Spinner) record.findViewById(R.id.spinner1)).getSelectedItemPosition());
		type(record, R.id.food_weight, "150");
		click(record, R.id.record_sport_save);
		waitUntil(() -> record.isFinishing());

		List<JSONObject> stored = server.db.all("foodRecords", "uid", uid);
		assertEquals(1, stored.size());
		// Heat is weight times calories per 100 g: 150 × 116 / 100 = 174.
		assertEquals(174f, stored.get(0).getFloatValue("heat"), 0.01);
		// The meal stored is the type 1 from the intent.
		assertEquals(1, stored.get(0).getIntValue("type"));
		Intent next = shadowOf(record).getNextStartedActivity();
		// After saving, the record screen opens the diet list, which checks radio button 2 for
		// type 1.
		assertEquals(DietRecordActivity.class.getName(), next.getComponent().getClassName());
		DietRecordActivity diet = open(DietRecordActivity.class, next);
		ListView list = (ListView) diet.findViewById(R.id.record_diet_list);
		waitUntil(() -> list.getCount() == 1);
		assertTrue(((RadioButton) diet.findViewById(R.id.record_diet_radio_btn_2)).isChecked());
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("米饭", text(list.getChildAt(0), R.id.record_diet_list_item_text_01));
		// Heat is shown as a float followed by 千卡, and weight as an integer followed by 克.
		assertEquals("热量：174.0千卡", text(list.getChildAt(0), R.id.record_diet_list_item_text_02));
		assertEquals("重量：150克", text(list.getChildAt(0), R.id.record_diet_list_item_text_03));
	}

	@Test
	public void foodWithoutGramsIsNotRecorded() throws Exception {
		String uid = registerAndLogIn();
		RecordDietActivity record = open(RecordDietActivity.class, recordIntent());
		// With no weight typed, the screen toasts and stays open, and nothing is stored.
		click(record, R.id.record_sport_save);
		settle();
		assertEquals("请输入摄入食物的重量", toast());
		assertFalse(record.isFinishing());
		assertTrue(server.db.all("foodRecords", "uid", uid).isEmpty());
	}

	@Test
	public void guestsFoodIsNotRecorded() throws Exception {
		// A guest (uid "0") gets the failure toast and the screen stays open.
		RecordDietActivity record = open(RecordDietActivity.class, recordIntent());
		type(record, R.id.food_weight, "150");
		click(record, R.id.record_sport_save);
		waitUntil(() -> "记录饮食失败".equals(toast()));
		assertFalse(record.isFinishing());
	}

	@Test
	public void dietListFollowsTheMealAndThePickedDate() throws Exception {
		String uid = registerAndLogIn();
		String today = LocalDate.now().toString();
		// Two records today at meals 0 and 2 and one on an earlier fixed date at meal 2 let each
		// filter be told apart.
		add(uid, today, 0, "米饭");
		add(uid, today, 2, "苹果");
		add(uid, "2026-03-07", 2, "鸡蛋");
		// A controller is kept so the screen can be paused and resumed later.
		ActivityController<DietRecordActivity> screen = Robolectric
				.buildActivity(DietRecordActivity.class, intent(DietRecordActivity.class)).setup();
		DietRecordActivity diet = screen.get();
		ListView list = (ListView) diet.findViewById(R.id.record_diet_list);
		// The list opens on meal 0 and today, showing only 米饭.
		waitUntil(() -> names(list).equals(Arrays.asList("米饭")));

		// Radio button 3 selects meal 2, today's 苹果.
		click(diet, R.id.record_diet_radio_btn_3);
		waitUntil(() -> names(list).equals(Arrays.asList("苹果")));

		click(diet, R.id.record_diet_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 2 is the third month; the label shows month and day
		// unpadded.
		picker.updateDate(2026, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> names(list).equals(Arrays.asList("鸡蛋")));
		assertEquals("2026-3-7", text(diet, R.id.record_diet_date));

		// Radio button 1 (meal 0) has nothing on the picked date.
		click(diet, R.id.record_diet_radio_btn_1);
		waitUntil(() -> names(list).isEmpty());
		// coming back to the screen keeps the picked date's list
		screen.pause().resume();
		settle();
		assertTrue(names(list).isEmpty());

		// An empty keyword is refused with a toast, and a keyword opens SearchActivity with it
		// under name.
		click(diet, R.id.search_food_btn);
		settle();
		assertEquals("关键字不能为空", toast());
		type(diet, R.id.food_edit_search, "鸡");
		click(diet, R.id.search_food_btn);
		Intent next = shadowOf(diet).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("鸡", next.getStringExtra("name"));
	}

	@Test
	public void deletingTheLastRecordEmptiesTheList() throws Exception {
		String uid = registerAndLogIn();
		add(uid, LocalDate.now().toString(), 0, "米饭");
		DietRecordActivity diet = open(DietRecordActivity.class, intent(DietRecordActivity.class));
		ListView list = (ListView) diet.findViewById(R.id.record_diet_list);
		waitUntil(() -> list.getCount() == 1);
		// The long-press listener is called directly for position 0, and confirming the dialog
		// deletes the record.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A count of 0 shows the last delete empties the list rather than leaving the old row.
		waitUntil(() -> list.getCount() == 0);
		assertTrue(server.db.all("foodRecords", "uid", uid).isEmpty());
	}

	@Test
	public void guestSeesTheTipsInsteadOfTheList() throws Exception {
		// With uid "0" the tips view is shown and the list is hidden.
		DietRecordActivity diet = open(DietRecordActivity.class, intent(DietRecordActivity.class));
		View tips = diet.findViewById(R.id.diet_tips);
		waitUntil(() -> tips.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, diet.findViewById(R.id.record_diet_list).getVisibility());
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** As the food detail starts the record screen: 米饭 at 116 kcal per 100 g, for lunch. */
	private static Intent recordIntent() {
		return intent(RecordDietActivity.class).putExtra("food_name", "米饭").putExtra("food_calory", "116")
				.putExtra("food_id", 1).putExtra("type", 1);
	}

	/**
	 * The name is left empty, so any name shown must come from the server reply.
	 */
	private static DishesTypeItemTagEndActivity detail(int foodId) {
		FoodItemBean food = new FoodItemBean();
		food.setFood_id(foodId);
		food.setFood_name("");
		return open(DishesTypeItemTagEndActivity.class,
				intent(DishesTypeItemTagEndActivity.class).putExtra("PARTNERS_DYNAMIC_FLAG", food));
	}

	/**
	 * Writes a record straight into foodRecords with a fixed weight of 100 and heat of 100.
	 */
	private static void add(String uid, String date, int meal, String name) {
		JSONObject record = new JSONObject();
		record.put("uid", uid);
		record.put("date", date);
		record.put("type", meal);
		record.put("food_id", 1);
		record.put("food_name", name);
		record.put("weight", 100);
		record.put("heat", 100f);
		server.db.add("foodRecords", record);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// The loop stops at once while the adapter is null, so a list not yet loaded reads as
		// empty.
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++)
			names.add(((FoodRecordBean) list.getItemAtPosition(i)).getFood_name());
		return names;
	}
}
