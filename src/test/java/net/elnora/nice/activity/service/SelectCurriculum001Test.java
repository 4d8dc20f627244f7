/*
 * Robolectric tests of the SelectCurriculum_001 course form, which stores the answers in the
 * static map NiceConstants.chooseCourse when it moves on. Because that map is static, newForm
 * empties it before each test, so no answer leaks from one test into the next. One test reaches
 * the form from an expired plan; the other opens it directly and checks that bad numbers are
 * refused.
 */
package net.elnora.nice.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.widget.CheckBox;
import android.widget.EditText;

import net.elnora.nice.R;
import net.elnora.nice.activity.SelectCurriculum_001;
import net.elnora.nice.utils.NiceConstants;

public class SelectCurriculum001Test extends ServiceTestCase {

	@Before
	public void newForm() {
		NiceConstants.chooseCourse.clear();
	}

	@Test
	public void expiredPlanLeadsToTheCourseFormWhichKeepsTheAnswers() throws Exception {
		String uid = registerAndLogIn();
		String num = placeOrder(uid, 1);
		markPaid(num);
		// The course ended 5 days ago, so the status screen offers btn_no_course.
		course(num, -40, -35, -5);
		MyYesActivity yes = open(MyYesActivity.class);
		waitUntil(() -> shown(yes.getWindow().getDecorView(), R.id.btn_no_course));
		click(yes, R.id.btn_no_course);
		SelectCurriculum_001 form = open(SelectCurriculum_001.class, started(yes, SelectCurriculum_001.class));

		click(form, R.id.radio_man);
		type(form, R.id.et_height, "165");
		type(form, R.id.et_current_weight, "70");
		type(form, R.id.et_target_weight, "60");
		type(form, R.id.et_waist, "80");
		click(form, R.id.cb_nice_target_shou_lian);
		click(form, R.id.cb_nice_target_shou_yao_fu);
		// The goal group allows two choices, so the third is refused and stays unchecked.
		click(form, R.id.cb_nice_target_shou_tun);
		assertEquals("这一组最多只能选择两项哦！", toast());
		assertFalse(((CheckBox) form.findViewById(R.id.cb_nice_target_shou_tun)).isChecked());
		click(form, R.id.cb_work_type_jia_ban);
		click(form, R.id.tv_next_curriculum_01);

		assertTrue(form.isFinishing());
		// Numbers are stored as decimal text ("165" becomes "165.0"), the man radio button as "0",
		// and multi-choice groups as lists under keys ending in "[]".
		assertEquals("0", NiceConstants.chooseCourse.get("sex"));
		assertEquals("165.0", NiceConstants.chooseCourse.get("height"));
		assertEquals("70.0", NiceConstants.chooseCourse.get("current_weight"));
		assertEquals("60.0", NiceConstants.chooseCourse.get("target_weight"));
		assertEquals("80.0", NiceConstants.chooseCourse.get("waist"));
		assertEquals(Arrays.asList("瘦脸", "瘦腰腹"), NiceConstants.chooseCourse.get("nice_target[]"));
		assertEquals(Arrays.asList("经常加班"), NiceConstants.chooseCourse.get("work_type[]"));
	}

	@Test
	public void outOfRangeWeightIsRefused() throws Exception {
		SelectCurriculum_001 form = open(SelectCurriculum_001.class);
		type(form, R.id.et_height, "165");
		// 250 lies outside the accepted 30-200 kg range.
		type(form, R.id.et_current_weight, "250");
		type(form, R.id.et_target_weight, "60");
		click(form, R.id.tv_next_curriculum_01);

		assertEquals("输入有误，请检查...", toast());
		assertEquals("体重范围在30kg-200kg之间有效!",
				String.valueOf(((EditText) form.findViewById(R.id.et_current_weight)).getError()));
		assertFalse(form.isFinishing());
		// A refused form stores nothing.
		assertNull(NiceConstants.chooseCourse.get("current_weight"));

		// a lone decimal point is no number either
		type(form, R.id.et_current_weight, "70");
		type(form, R.id.et_hips, ".");
		click(form, R.id.tv_next_curriculum_01);
		// Counting 2 toasts proves that the second check showed its own toast rather than the
		// first one lingering.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("输入有误，请检查...", toast());
		assertFalse(form.isFinishing());
	}
}
