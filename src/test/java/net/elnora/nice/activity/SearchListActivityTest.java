/*
 * Covers the article search. The query screen starts the result list either with a typed keyword
 * or with a preset topic. The result list pages ten articles at a time through pull-ups, copes
 * with a pull down during its first load, shows a tip when nothing matches and keeps its rows when
 * a later page is empty. A guest who types a keyword gets a login dialog instead of a result
 * screen. Row counts come from WayActivityTest.rows, and titles are read after the list is laid
 * out.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.widget.LoginDialog;

public class SearchListActivityTest extends AppTestCase {

	@Test
	public void typedKeywordOrPresetTopicListsMatchingArticles() throws Exception {
		registerAndLogIn();
		SearchQuestionActivity search = open(SearchQuestionActivity.class);
		// The spaces around the keyword are dropped, as the result title checked below shows it
		// without them.
		type(search, R.id.search_editText, " 瘦腿 ");
		click(search, R.id.search_btn);
		SearchListActivity results = open(SearchListActivity.class, shadowOf(search).getNextStartedActivity());
		PullToRefreshListView lv = (PullToRefreshListView) results.findViewById(R.id.search_question_list);
		waitUntil(() -> WayActivityTest.rows(lv) == 1);
		assertEquals("瘦腿", text(results, R.id.search_title));
		assertEquals("瘦腿与瘦大腿的拉伸方法", firstTitle(lv.getRefreshableView()));

		// The same query screen is reused: its preset topic button starts a second result screen.
		click(search, R.id.loss_fat);
		SearchListActivity topic = open(SearchListActivity.class, shadowOf(search).getNextStartedActivity());
		PullToRefreshListView topicList = (PullToRefreshListView) topic.findViewById(R.id.search_question_list);
		waitUntil(() -> WayActivityTest.rows(topicList) == 1);
		assertEquals("快速燃脂法：间歇跑", firstTitle(topicList.getRefreshableView()));
	}

	@Test
	public void resultsArePagedAndAnEmptyLaterPageKeepsThem() throws Exception {
		// This keyword finds twelve articles: ten on the first page, two on the second and none on
		// the third.
		SearchListActivity results = open(SearchListActivity.class,
				new Intent().putExtra("keyword", "，"));
		PullToRefreshListView lv = (PullToRefreshListView) results.findViewById(R.id.search_question_list);
		waitUntil(() -> WayActivityTest.rows(lv) == 10);
		results.onPullUpToRefresh(lv);
		waitUntil(() -> WayActivityTest.rows(lv) == 12);
		results.onPullUpToRefresh(lv);
		waitUntil(() -> "没有更多文章了".equals(toast()));
		// An empty later page only shows a toast; the list stays visible and the no-result tip
		// stays hidden.
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, results.findViewById(R.id.tip).getVisibility());
		assertEquals(12, WayActivityTest.rows(lv));
	}

	@Test
	public void aPullDownWhileTheFirstPageLoadsClosesItsHeader() throws Exception {
		// Only create and start run here, so the pull down begins while the first page is still
		// loading.
		SearchListActivity results = Robolectric.buildActivity(SearchListActivity.class,
				new Intent().putExtra("keyword", "，")).create().start().get();
		PullToRefreshListView lv = (PullToRefreshListView) results.findViewById(R.id.search_question_list);
		lv.onRefreshing(true);
		waitUntil(() -> WayActivityTest.rows(lv) == 10);
		// Once the first ten rows are in, the refreshing state started by the pull must have ended
		// too.
		assertFalse(WayActivityTest.refreshing(lv));
	}

	@Test
	public void noMatchShowsTheTip() throws Exception {
		SearchListActivity results = open(SearchListActivity.class,
				new Intent().putExtra("keyword", "马拉松"));
		waitUntil(() -> "没有找到相关的文章".equals(toast()));
		assertEquals(View.VISIBLE, results.findViewById(R.id.tip).getVisibility());
		assertEquals(View.GONE, results.findViewById(R.id.search_question_list).getVisibility());
	}

	@Test
	public void guestMustLogInToSearchATypedKeyword() throws Exception {
		SearchQuestionActivity search = open(SearchQuestionActivity.class);
		type(search, R.id.search_editText, "瘦腿");
		click(search, R.id.search_btn);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	private static String firstTitle(ListView list) {
		// Laying out creates the row views; child 0 is the header row the pull list keeps ahead of
		// the items, so the first article is child 1.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return ((TextView) list.getChildAt(1).findViewById(R.id.tv_title_loss_weight_knowledge)).getText().toString();
	}
}
