/*
 * Tests WayActivity's article list: paging by pulling up, restarting at page one by pulling down,
 * the title-bar buttons, the topic dialog, and which rows open an article. It also checks that
 * finger moves on the list hide and show the tool bar, each move sending a matching broadcast. The
 * static helpers rows, refreshing, lastBroadcast, tap and touch are reused by WayQuestionTabsTest.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.widget.LoginDialog;
import net.elnora.nice.widget.WayToolDialog;

public class WayActivityTest extends AppTestCase {

	@Test
	public void articlesArePagedAndAPullDownStartsAgainAtPageOne() throws Exception {
		WayActivity way = open(WayActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) way.findViewById(R.id.lv_zoom_loss_weight_knowledge);
		// The first page brings 10 articles; rows counts only data rows, not headers.
		waitUntil(() -> rows(lv) == 10);
		ListView list = lv.getRefreshableView();
		// The list must be measured and laid out before it has any child views to inspect.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// Child 2 is the first article row; the children before it are headers, and the tap test
		// below also relies on this.
		assertEquals("科学的减肥方法", ((TextView) list.getChildAt(2)
				.findViewById(R.id.tv_title_loss_weight_knowledge)).getText().toString());

		// Pulling up adds the second page, 10 + 2 = 12 rows; pulling down then reloads page one
		// alone (10), and a second pull-up gives 12 again, which shows the page counter was reset.
		way.onPullUpToRefresh(lv);
		waitUntil(() -> rows(lv) == 12);
		lv.onRefreshing(true);
		waitUntil(() -> rows(lv) == 10);
		// Once the reload is done, the private refreshing flag of the list must be false again.
		assertFalse("the refresh header closes", refreshing(lv));
		way.onPullUpToRefresh(lv);
		waitUntil(() -> rows(lv) == 12);
	}

	@Test
	public void toolBarOpensTopicsSearchAndAskingAndHidesWhileScrolling() throws Exception {
		WayActivity way = open(WayActivity.class);
		// the title bar's word images fit their buttons
		for (int id : new int[] { R.id.way_more, R.id.way_propose }) {
			ImageButton button = (ImageButton) way.findViewById(id);
			// Each drawable's intrinsic width must not exceed the width its button's layout params
			// give it.
			assertTrue(button.getDrawable().getIntrinsicWidth() <= button.getLayoutParams().width);
		}
		click(way, R.id.way_more);
		WayToolDialog topics = (WayToolDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) topics.findViewById(R.id.way_tool_girdview);
		// The topic dialog offers 9 items, and the item at position 2 starts a search for 瘦手臂.
		assertEquals(9, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		Intent search = shadowOf(way).getNextStartedActivity();
		assertEquals(SearchListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("瘦手臂", search.getStringExtra("keyword"));

		click(way, R.id.way_search);
		assertEquals(SearchQuestionActivity.class.getName(),
				shadowOf(way).getNextStartedActivity().getComponent().getClassName());
		click(way, R.id.way_question);
		// Asking while logged out shows the login dialog instead of starting a screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

		((RadioGroup) way.findViewById(R.id.way_group)).check(R.id.thin_body_question);
		// On the question tab the Q&A layout and the propose button are visible; the test then
		// switches back so the article list gets the touches.
		assertEquals(View.VISIBLE, way.findViewById(R.id.thin_body_layout).getVisibility());
		assertEquals(View.VISIBLE, way.findViewById(R.id.way_propose).getVisibility());
		((RadioGroup) way.findViewById(R.id.way_group)).check(R.id.loss_weight_knowledge);

		ListView list = ((PullToRefreshListView) way.findViewById(R.id.lv_zoom_loss_weight_knowledge))
				.getRefreshableView();
		// Down at y 400 and a move to 350 is an upward drag of 50 px, which hides the bar and
		// broadcasts WAY_GONE; moving back to 400 shows it again and broadcasts WAY_SHOW.
		touch(list, MotionEvent.ACTION_DOWN, 400);
		touch(list, MotionEvent.ACTION_MOVE, 350);
		assertEquals(View.INVISIBLE, way.findViewById(R.id.way_tool_bar).getVisibility());
		assertEquals(WayActivity.WAY_GONE, lastBroadcast());
		touch(list, MotionEvent.ACTION_MOVE, 400);
		assertEquals(View.VISIBLE, way.findViewById(R.id.way_tool_bar).getVisibility());
		assertEquals(WayActivity.WAY_SHOW, lastBroadcast());
	}

	@Test
	public void loggedInProposeOpensAskingAndOnlyArticleRowsOpenAnArticle() throws Exception {
		registerAndLogIn();
		WayActivity way = open(WayActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) way.findViewById(R.id.lv_zoom_loss_weight_knowledge);
		waitUntil(() -> rows(lv) == 10);
		ListView list = lv.getRefreshableView();
		// Exact 480×800 specs are used here so the rows have real bounds for the taps.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		tap(list, list.getChildAt(1));
		// Tapping child 1, a header, starts nothing; child 2, an article, opens the details
		// screen.
		assertNull(shadowOf(way).getNextStartedActivity());
		tap(list, list.getChildAt(2));
		assertEquals(LossWeightKnowledgeDetailsActivity.class.getName(),
				shadowOf(way).getNextStartedActivity().getComponent().getClassName());

		((RadioGroup) way.findViewById(R.id.way_group)).check(R.id.thin_body_question);
		click(way, R.id.way_propose);
		assertEquals(MakeQuestionsActivity.class.getName(),
				shadowOf(way).getNextStartedActivity().getComponent().getClassName());
	}

	static int rows(PullToRefreshListView lv) {
		// The list wraps its adapter in a HeaderViewListAdapter; the count of the wrapped adapter
		// leaves out header and footer rows.
		return ((HeaderViewListAdapter) lv.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	static boolean refreshing(PullToRefreshListView lv) throws Exception {
		// The private field named refreshing is read by reflection; if PullToRefreshBase has no
		// such field, getDeclaredField throws NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("refreshing");
		f.setAccessible(true);
		return f.getBoolean(lv);
	}

	static String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Returns the action of the newest broadcast; with no broadcasts sent, get(-1) throws.
		return sent.get(sent.size() - 1).getAction();
	}

	/** A finger down and up on a row of the list, as the list sees it. */
	static void tap(ListView list, View row) throws Exception {
		// y is one pixel below the row's top edge, so both events land inside the row.
		touch(list, MotionEvent.ACTION_DOWN, row.getTop() + 1);
		touch(list, MotionEvent.ACTION_UP, row.getTop() + 1);
		// Idling the main looper for a second runs the tap and click callbacks the list posts
		// after the touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void touch(View v, int action, float y) {
		// Down time and event time are both now, x is fixed at 100 and metaState is 0; the event
		// is recycled after dispatch because obtain takes it from a pool.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
