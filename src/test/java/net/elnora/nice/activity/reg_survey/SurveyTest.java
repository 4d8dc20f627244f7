/*
 * Takes a newly registered account through the survey screens in order: TestOne to TestFive, then
 * TestFiveAdd, TestSix and TestSeven. Each screen is opened from the intent started by the one
 * before it. After the last screen the test reads the newest row of the surveys table and checks
 * the answers as stored. Check boxes are stored as "1" or "0", a choice group as its label, and
 * typed text unchanged. A second survey in the same process checks that answers from the first do
 * not carry over.
 */
package net.elnora.nice.activity.reg_survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.alibaba.fastjson.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.activity.HomeActivity;
import net.elnora.nice.activity.LoginActivity;

public class SurveyTest extends AppTestCase {

	@Test
	public void aNewAccountAnswersTheSurveyWhichReachesTheServerIntactAndASecondStartsAnew() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_login_username, newPhone());
		type(login, R.id.et_login_userpwd, "secret");
		click(login, R.id.tv_login_quick_login);
		// A quick login with a new number starts the survey; peek leaves the intent in place so
		// getNextStartedActivity can still take it.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity step = open(TestOne.class, shadowOf(login).getNextStartedActivity());

		click(step, R.id.right_tv);
		// Going on with nothing chosen is refused with 请选择.
		assertEquals("请选择", toast());
		check(step, R.id.title_1_2);
		type(step, R.id.title_1_3, "13912345678");
		type(step, R.id.title_1_4, "60");
		type(step, R.id.title_1_5, "165");
		type(step, R.id.title_1_6, "28");
		step = next(step, TestTwo.class);
		check(step, R.id.title_2_3);
		step = next(step, TestThree.class);
		check(step, R.id.title_3_1);
		step = next(step, TestFour.class);
		check(step, R.id.title_4_2);
		check(step, R.id.title_4_5);
		step = next(step, TestFive.class);
		check(step, R.id.title_5_4);
		step = next(step, TestFiveAdd.class);
		check(step, R.id.title_5_7_1);
		check(step, R.id.title_5_8_2);
		step = next(step, TestSix.class);
		check(step, R.id.title_6_6);
		click(step, R.id.right_tv);
		// With title_6_6 checked, the step needs text in title_6_7 and refuses to go on without
		// it.
		assertEquals("请填写", toast());
		// The text contains & and =, and is compared unchanged with the stored answer below.
		type(step, R.id.title_6_7, "少吃 & 多动=好");
		TestSeven last = (TestSeven) next(step, TestSeven.class);
		check(last, R.id.title_7_9);
		click(last, R.id.right_tv);
		waitUntil(() -> last.isFinishing());

		assertEquals("提交成功，谢谢参与调查", toast());
		assertEquals(HomeActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
		// The login screen is finished as well.
		assertTrue(login.isFinishing());
		JSONObject answers = server.db.table("surveys").get(server.db.table("surveys").size() - 1);
		assertEquals("13912345678", answers.getString("title_1_3"));
		assertEquals("1", answers.getString("title_2_3"));
		// An unchecked box is sent as "0".
		assertEquals("0", answers.getString("title_2_1"));
		assertEquals("1", answers.getString("title_4_5"));
		// A choice group is stored under its group key as the label of the chosen option.
		assertEquals("还在使用", answers.getString("title_5_7"));
		assertEquals("一般", answers.getString("title_5_8"));
		assertEquals("少吃 & 多动=好", answers.getString("title_6_7"));
		assertEquals("1", answers.getString("title_7_9"));

		// a second survey in the same run of the app starts from no answers
		LoginActivity again = open(LoginActivity.class);
		type(again, R.id.et_login_username, newPhone());
		type(again, R.id.et_login_userpwd, "secret");
		click(again, R.id.tv_login_quick_login);
		waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		step = open(TestOne.class, shadowOf(again).getNextStartedActivity());
		check(step, R.id.title_1_1);
		step = next(step, TestTwo.class);
		check(step, R.id.title_2_1);
		step = next(step, TestThree.class);
		check(step, R.id.title_3_1);
		step = next(step, TestFour.class);
		check(step, R.id.title_4_1);
		step = next(step, TestFive.class);
		check(step, R.id.title_5_1);
		step = next(step, TestFiveAdd.class);
		check(step, R.id.title_5_7_2);
		check(step, R.id.title_5_8_1);
		step = next(step, TestSix.class);
		check(step, R.id.title_6_1);
		TestSeven second = (TestSeven) next(step, TestSeven.class);
		check(second, R.id.title_7_1);
		click(second, R.id.right_tv);
		waitUntil(() -> second.isFinishing());
		answers = server.db.table("surveys").get(server.db.table("surveys").size() - 1);
		// These checks fail if the second survey kept the first one's phone number or checked
		// boxes.
		assertNotEquals("13912345678", answers.getString("title_1_3"));
		assertEquals("0", answers.getString("title_4_5"));
		assertEquals("0", answers.getString("title_6_6"));
	}

	private static void check(Activity step, int id) {
		((CompoundButton) step.findViewById(id)).setChecked(true);
	}

	/** Goes on, and opens the step that this one started. */
	private static Activity next(Activity step, Class<? extends Activity> screen) {
		click(step, R.id.right_tv);
		Intent intent = shadowOf(step).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume so its views are ready.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
