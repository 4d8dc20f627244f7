/*
 * Tests the Q&A pager that WayActivity shows once its radio group switches to thin_body_question.
 * The pager has three pages, each a PullToRefreshListView filled from the test server. The tests
 * seed questions and 同问 comments into the server db and open the pager through questionTabs. They
 * wait on row counts, and drive paging through each page's fragment, found by the tag
 * FragmentPagerAdapter gives it and used as an OnRefreshListener2. tab finds a page's list, and
 * row lays that list out and returns its first data row.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.bean.QuestionBean;
import net.elnora.nice.fragments.ProposeQuestionFragment;

/** The Q&A pager of the 瘦方法 tab: all questions, the ones the user took part in, the user's own. */
public class WayQuestionTabsTest extends AppTestCase {

	@Test
	public void theThreeTabsListQuestionsAndOpenTheirDetails() throws Exception {
		String uid = registerAndLogIn();
		MakeQuestionsActivity ask = open(MakeQuestionsActivity.class);
		type(ask, R.id.et_title_make_thin_questions, "早餐可以不吃吗");
		type(ask, R.id.et_content_make_thin_questions, "不吃早餐能瘦得更快吗？");
		click(ask, R.id.tv_submit_make_thin_questions);
		waitUntil(() -> ask.isFinishing());
		// Question 5101 must already exist in the server's seed data; taking part in it makes it
		// the single row of the took-part tab.
		takePart("5101", uid);

		WayActivity way = questionTabs();
		ViewPager pager = (ViewPager) way.findViewById(R.id.way_viewpager);
		// The all-questions tab holds at least 3 rows; the took-part tab and the own tab hold
		// exactly 1 each.
		waitUntil(() -> WayActivityTest.rows(tab(pager, 0)) >= 3);
		waitUntil(() -> WayActivityTest.rows(tab(pager, 1)) == 1);
		waitUntil(() -> WayActivityTest.rows(tab(pager, 2)) == 1);

		// The first row of the all-questions tab is the question just asked, with no answers yet;
		// the count text begins with a space.
		View all = row(tab(pager, 0));
		assertEquals("不吃早餐能瘦得更快吗？", text(all, R.id.tv_content_thin_body_item));
		assertEquals(" 0人回答", text(all, R.id.tv_state_thin_body_item));
		View tookPart = row(tab(pager, 1));
		assertEquals("晚饭吃得少，睡前总是饿，吃什么不会胖？", text(tookPart, R.id.tv_content_thin_body_item));
		assertEquals(" 2人回答", text(tookPart, R.id.tv_state_thin_body_item));
		View mine = row(tab(pager, 2));
		assertEquals("早餐可以不吃吗", text(mine, R.id.tv_title_my_all_thin_question_item));
		assertEquals("未回答", text(mine, R.id.tv_state_my_all_thin_question_item));

		// Position 1 is passed because the header occupies position 0; the started intent carries
		// the QuestionBean under the key "AllQuestionFragment".
		tab(pager, 2).getRefreshableView().performItemClick(mine, 1, 1);
		Intent toMine = shadowOf(way).getNextStartedActivity();
		assertEquals(server.db.all("questions", "uid", uid).get(0).getString("id"),
				((QuestionBean) toMine.getSerializableExtra("AllQuestionFragment")).getQuestion_id());
		tab(pager, 1).getRefreshableView().performItemClick(tookPart, 1, 1);
		// The took-part row opens AllQuestionDetailsActivity from the intent it started.
		AllQuestionDetailsActivity detail = open(AllQuestionDetailsActivity.class,
				shadowOf(way).getNextStartedActivity());
		// The test waits until the asker's name has loaded; after that the answer layout is
		// visible and shows the expert's text.
		waitUntil(() -> "轻盈小鹿".equals(text(detail,
				R.id.tv_user_name_thin_question_details)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.loss_answer_layout).getVisibility());
		assertEquals("可以喝一杯温牛奶或吃一小把坚果，控制在100千卡以内。", LossWeightKnowledgeDetailsActivityTest
				.text(detail, R.id.tv_content_professor_answer_thin_question_details));
	}

	@Test
	public void myQuestionsArePagedAndAPullDownStartsAgainAtPageOne() throws Exception {
		String uid = registerAndLogIn();
		// 11 questions fill one page of 10 plus a second page of 1.
		for (int i = 0; i < 11; i++) {
			JSONObject q = new JSONObject();
			q.put("uid", uid);
			q.put("type", "10");
			q.put("title", "第" + i + "个问题");
			q.put("question", "内容");
			q.put("ask_time", "2026-12-01 10:00");
			q.put("answer", "");
			q.put("answer_time", "");
			server.db.add("questions", q);
		}
		WayActivity way = questionTabs();
		ViewPager pager = (ViewPager) way.findViewById(R.id.way_viewpager);
		waitUntil(() -> WayActivityTest.rows(tab(pager, 2)) == 10);
		ProposeQuestionFragment mine = (ProposeQuestionFragment) way.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.way_viewpager + ":2");
		mine.onPullUpToRefresh(tab(pager, 2));
		waitUntil(() -> WayActivityTest.rows(tab(pager, 2)) == 11);
		tab(pager, 2).onRefreshing(true);
		waitUntil(() -> WayActivityTest.rows(tab(pager, 2)) == 10);
		mine.onPullUpToRefresh(tab(pager, 2));
		waitUntil(() -> WayActivityTest.rows(tab(pager, 2)) == 11);
		// A third pull-up finds no further page: it toasts, keeps the list shown, and leaves the
		// 11 rows in place.
		mine.onPullUpToRefresh(tab(pager, 2));
		waitUntil(() -> "没有更多提问了".equals(toast()));
		assertTrue(tab(pager, 2).getRefreshableView().isShown());
		assertEquals(11, WayActivityTest.rows(tab(pager, 2)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void allAndTookPartQuestionsArePagedAndAPullDownStartsAgainAtPageOne() throws Exception {
		String uid = registerAndLogIn();
		String oldest = null;
		for (int i = 0; i < 11; i++) {
			JSONObject q = new JSONObject();
			q.put("uid", uid);
			q.put("type", "10");
			q.put("title", "第" + i + "问");
			q.put("question", "第" + i + "问");
			q.put("ask_time", "2026-12-01 10:00");
			q.put("answer", "");
			q.put("answer_time", "");
			server.db.add("questions", q);
			// server.db.add gives q its id; only the first id is kept, as the oldest question.
			oldest = oldest == null ? q.getString("id") : oldest;
			takePart(q.getString("id"), uid);
		}
		WayActivity way = questionTabs();
		ViewPager pager = (ViewPager) way.findViewById(R.id.way_viewpager);
		// Pages 0 and 1 are checked in the same way. Page 0 may also hold seeded questions, so its
		// count after a pull-up is only known to be above 10, and it is remembered for the second
		// pull-up.
		for (int page = 0; page < 2; page++) {
			PullToRefreshListView tab = tab(pager, page);
			OnRefreshListener2<ListView> questions = (OnRefreshListener2<ListView>) way.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.way_viewpager + ":" + page);
			waitUntil(() -> WayActivityTest.rows(tab) == 10);
			questions.onPullUpToRefresh(tab);
			waitUntil(() -> WayActivityTest.rows(tab) > 10);
			int rows = WayActivityTest.rows(tab);
			tab.onRefreshing(true);
			waitUntil(() -> WayActivityTest.rows(tab) == 10);
			questions.onPullUpToRefresh(tab);
			waitUntil(() -> WayActivityTest.rows(tab) == rows);
			// getItem goes through the header wrapper, so position 11 is data row 11 (header at
			// 0); the assertion requires that row to be the oldest question.
			assertEquals(oldest, ((QuestionBean) tab.getRefreshableView().getAdapter().getItem(11)).getQuestion_id());
		}
	}

	@Test
	public void anEmptyMyQuestionsTabReadsAndReloadsTheQuestionsAskedSince() throws Exception {
		registerAndLogIn();
		WayActivity way = questionTabs();
		ViewPager pager = (ViewPager) way.findViewById(R.id.way_viewpager);
		// The pager's child 2 is the root view of the own-questions page.
		ViewGroup mine = (ViewGroup) pager.getChildAt(2);
		// With no questions yet, the page shows the no_propose view.
		waitUntil(() -> mine.findViewById(R.id.no_propose).isShown());
		mine.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		mine.layout(0, 0, 480, 800);
		// After a 480×800 layout, the empty-page message and the refresh button must not overlap.
		assertFalse(Rect.intersects(bounds(mine, R.id.no_propose), bounds(mine, R.id.bn_refresh)));

		MakeQuestionsActivity ask = open(MakeQuestionsActivity.class);
		type(ask, R.id.et_title_make_thin_questions, "喝水也会胖吗");
		type(ask, R.id.et_content_make_thin_questions, "最近喝水都觉得胖了");
		click(ask, R.id.tv_submit_make_thin_questions);
		waitUntil(() -> ask.isFinishing());
		// The refresh button reloads the page: the new question shows in the list and the empty
		// view is hidden.
		mine.findViewById(R.id.bn_refresh).performClick();
		waitUntil(() -> WayActivityTest.rows(tab(pager, 2)) == 1);
		assertTrue(tab(pager, 2).getRefreshableView().isShown());
		assertFalse(mine.findViewById(R.id.no_propose).isShown());
		assertEquals("喝水也会胖吗", text(row(tab(pager, 2)), R.id.tv_title_my_all_thin_question_item));
	}

	/** The articles screen switched to its Q&A pager, with the pager's three pages made. */
	private static WayActivity questionTabs() throws Exception {
		WayActivity way = open(WayActivity.class);
		((RadioGroup) way.findViewById(R.id.way_group)).check(R.id.thin_body_question);
		ViewPager pager = (ViewPager) way.findViewById(R.id.way_viewpager);
		// The test waits until the pager has created all three page views, which the tests index
		// by child position.
		waitUntil(() -> pager.getChildCount() == 3);
		return way;
	}

	/** The user takes part in a question: a 同问 comment on it, put straight into the stand-in. */
	private static void takePart(String questionId, String uid) {
		JSONObject comment = new JSONObject();
		comment.put("type", "10");
		comment.put("item_id", questionId);
		comment.put("uid", uid);
		comment.put("content", "同问");
		comment.put("time", "2026-12-01 10:00");
		// The comment uses type "10", the same type the seeded questions carry.
		server.db.add("comments", comment);
	}

	/** Where a view of the tab lies in it. */
	private static Rect bounds(ViewGroup tab, int id) {
		View view = tab.findViewById(id);
		Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
		// Converts the rectangle from the view's own coordinates into those of the tab.
		tab.offsetDescendantRectToMyCoords(view, rect);
		return rect;
	}

	static PullToRefreshListView tab(ViewPager pager, int page) {
		// Every page has a list with the id lv_thin_body_q_a, so the lookup is limited to the one
		// page.
		return (PullToRefreshListView) pager.getChildAt(page).findViewById(R.id.lv_thin_body_q_a);
	}

	/** The first row of a tab's list. */
	static View row(PullToRefreshListView tab) {
		ListView list = tab.getRefreshableView();
		// measure(0, 0) passes UNSPECIFIED for both sides; the layout then creates the child
		// views, and child 0 is the header.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list.getChildAt(1);
	}
}
