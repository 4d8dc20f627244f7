/*
 * Exercises the mood feed: writing a mood and seeing it listed, liked, shared and opened; paging
 * the 最新 and 精选 tabs ten at a time; and a tab switch made while the first load is pending. Rows
 * are read through row, which lays the list out and skips the two rows above the first mood.
 * Expected orders are recomputed from the server's tables, so data left by earlier tests doesn't
 * matter. Dragging the list up or down hides or shows the toolbar and sends a matching broadcast.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.bean.MoodMsgBean;

public class DynamicActivityTest extends AppTestCase {

	@Test
	public void writtenMoodIsListedLikedAndOpensItsComments() throws Exception {
		String uid = registerAndLogIn();
		DynamicActivity feed = open(DynamicActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) feed.findViewById(R.id.lv_all_dynamic);
		// At least one row means the first page has loaded.
		waitUntil(() -> WayActivityTest.rows(lv) > 0);

		click(feed, R.id.img_write_mood_home);
		WriteMoodActivity write = open(WriteMoodActivity.class, shadowOf(feed).getNextStartedActivity());
		type(write, R.id.et_post_mood_write_mood, "今天走了一万步");
		click(write, R.id.tv_publish_write_mood);
		// The write screen finishes once the post is done; the refresh below then brings the new
		// mood to the top.
		waitUntil(() -> write.isFinishing());
		lv.onRefreshing(true);
		waitUntil(() -> "今天走了一万步".equals(text(row(lv, 0), R.id.tv_content_paratnaers_dynamic)));
		// The new user's only mood is the one just written, so index 0 gives its id.
		String moodId = server.db.all("moods", "uid", uid).get(0).getString("id");

		row(lv, 0).findViewById(R.id.tv_praise_paratnaers_dynamic).performClick();
		waitUntil(() -> "点赞成功".equals(toast()));
		// The praise label changes to two spaces and 1 after the like.
		assertEquals("  1", text(row(lv, 0), R.id.tv_praise_paratnaers_dynamic));
		assertEquals(1, server.db.all("diggs", "item_id", moodId).size());

		row(lv, 0).findViewById(R.id.tv_share_paratnaers_dynamic).performClick();
		// The chooser wraps the ACTION_SEND intent under EXTRA_INTENT, and that intent carries the
		// mood text.
		Intent send = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("今天走了一万步"));

		ListView list = lv.getRefreshableView();
		// Position 2 is the first mood after the two rows above it, matching row(lv, 0).
		list.performItemClick(row(lv, 0), 2, 2);
		MoodMsgBean opened = (MoodMsgBean) shadowOf(feed).getNextStartedActivity()
				.getSerializableExtra("PARTNERS_DYNAMIC_FLAG");
		assertEquals(moodId, opened.getMessageId());

		// Down at y 400, then a move to 350: the finger travels 50 pixels up, which hides the
		// toolbar; moving back to 400 shows it again.
		WayActivityTest.touch(list, MotionEvent.ACTION_DOWN, 400);
		WayActivityTest.touch(list, MotionEvent.ACTION_MOVE, 350);
		assertEquals(View.INVISIBLE, feed.findViewById(R.id.dynamic_tool_bar).getVisibility());
		assertEquals(DynamicActivity.DYNA_GONE, WayActivityTest.lastBroadcast());
		WayActivityTest.touch(list, MotionEvent.ACTION_MOVE, 400);
		assertEquals(View.VISIBLE, feed.findViewById(R.id.dynamic_tool_bar).getVisibility());
		assertEquals(DynamicActivity.DYNA_SHOW, WayActivityTest.lastBroadcast());
	}

	@Test
	public void bothTabsArePagedFromTheirFirstPage() throws Exception {
		// Twelve extra moods by user 45 make sure both tabs have more than one page, whatever else
		// is stored.
		for (int i = 0; i < 12; i++) {
			JSONObject mood = new JSONObject();
			mood.put("uid", "45");
			mood.put("content", "打卡第" + i + "天");
			mood.put("time", "2026-12-12 07:00");
			mood.put("small_pic", "");
			mood.put("big_pic", "");
			server.db.add("moods", mood);
		}
		// Total moods, used to cap the second page when fewer than 20 exist.
		int moods = server.db.table("moods").size();
		DynamicActivity feed = open(DynamicActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) feed.findViewById(R.id.lv_all_dynamic);
		// The first page holds 10 rows, newest first, so 打卡第11天, the last one added, leads.
		waitUntil(() -> WayActivityTest.rows(lv) == 10);
		assertEquals("打卡第11天", text(row(lv, 0), R.id.tv_content_paratnaers_dynamic));
		feed.onPullUpToRefresh(lv);
		// Pulling up adds the second page: 10 more, or fewer when the table is small, hence
		// min(moods, 20).
		waitUntil(() -> WayActivityTest.rows(lv) == Math.min(moods, 20));

		click(feed, R.id.choice_dynamic);
		waitUntil(() -> WayActivityTest.rows(lv) == 10);
		// 精选 orders by likes, so its top row is whatever mostLiked computes from the tables.
		assertEquals(mostLiked(), text(row(lv, 0), R.id.tv_content_paratnaers_dynamic));
		feed.onPullUpToRefresh(lv);
		waitUntil(() -> WayActivityTest.rows(lv) == Math.min(moods, 20));
	}

	@Test
	public void aTabTappedWhileTheFeedLoadsShowsItsMoodsAndTheHeaderOpensNothing() throws Exception {
		JSONObject liked = new JSONObject();
		liked.put("uid", "45");
		liked.put("content", "有人赞过的心情");
		liked.put("time", "2026-12-12 06:00");
		liked.put("small_pic", "");
		liked.put("big_pic", "");
		// One mood gets a type-5 digg from user 46 and a newer one gets none. The newest mood
		// therefore has no likes, while the best-liked has at least one, so the two tabs start
		// with different rows.
		JSONObject digg = new JSONObject();
		digg.put("type", "5");
		digg.put("item_id", server.db.add("moods", liked).getString("id"));
		digg.put("uid", "46");
		server.db.add("diggs", digg);
		// The clone keeps time and pictures; id is removed so the copy doesn't carry the first
		// mood's id.
		JSONObject fresh = (JSONObject) liked.clone();
		fresh.remove("id");
		fresh.put("content", "还没人赞的新心情");
		server.db.add("moods", fresh);
		DynamicActivity feed;
		// the stand-in answers once the test lets go of its data, so 精选 is tapped while 最新 loads
		synchronized (server.db) {
			feed = open(DynamicActivity.class);
			click(feed, R.id.choice_dynamic);
		}
		PullToRefreshListView lv = (PullToRefreshListView) feed.findViewById(R.id.lv_all_dynamic);
		// The first row must end up as the most-liked mood, which differs from the newest, so the
		// 精选 reply is the one shown.
		waitUntil(() -> WayActivityTest.rows(lv) > 0
				&& mostLiked().equals(text(row(lv, 0), R.id.tv_content_paratnaers_dynamic)));

		// the header row above the moods is tapped
		lv.getRefreshableView().performItemClick(row(lv, -1), 1, 1);
		// Tapping the header starts no activity.
		assertNull(shadowOf(feed).getNextStartedActivity());
	}

	/** The content of the mood with the most likes, the newest of those. */
	private static String mostLiked() {
		// Counts only type-5 diggs per mood. Ties go to the higher numeric id, i.e. the newer
		// mood. best is null only at the first mood, where bestLikes -1 makes the first test true,
		// so the tie test never reads a null best.
		List<JSONObject> moods = server.db.table("moods");
		JSONObject best = null;
		int bestLikes = -1;
		for (JSONObject m : moods) {
			int likes = 0;
			for (JSONObject d : server.db.all("diggs", "item_id", m.getString("id")))
				if ("5".equals(d.getString("type")))
					likes++;
			if (likes > bestLikes || likes == bestLikes && m.getIntValue("id") > best.getIntValue("id")) {
				best = m;
				bestLikes = likes;
			}
		}
		return best.getString("content");
	}

	private static View row(PullToRefreshListView lv, int index) {
		ListView list = lv.getRefreshableView();
		// measure(0, 0) is an unspecified spec, and the 480x800 layout then creates the visible
		// children.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// index + 2 skips the two rows above the moods, and subtracting the first visible position
		// turns an adapter position into a child index.
		return list.getChildAt(index + 2 - list.getFirstVisiblePosition());
	}
}
