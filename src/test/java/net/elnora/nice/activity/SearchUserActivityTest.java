/*
 * Tests the user search reached from the friends screen. A nickname fragment lists the matching
 * users with a follow-state button, and tapping a row opens that user's space. Results page ten at
 * a time; when no search has been run, the pulls page through the logged-in user's own friends
 * instead, starting again from page one on each pull down. Users and follows are seeded straight
 * into the server's database.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.elnora.nice.R;

public class SearchUserActivityTest extends SocialTestCase {

	@Test
	public void searchByNicknameAndOpenTheSpace() throws Exception {
		String me = registerAndLogIn();
		String found = user("独一无二的昵称");
		follow(me, found);
		MyFriendsActivity friends = open(MyFriendsActivity.class, new Intent().putExtra("uid", me));
		click(friends, R.id.rl_search_box);
		SearchUserActivity search = open(SearchUserActivity.class, shadowOf(friends).getNextStartedActivity());
		ListView list = list(search, R.id.friend_listview);
		type(search, R.id.search_text, "独一无二");
		click(search, R.id.search_btn);
		waitUntil(() -> rows(list) == 1);
		assertEquals("独一无二的昵称", text(row(list, 0), R.id.user_name));
		// The logged-in user follows the found user, so the row's button offers to cancel the
		// follow.
		assertEquals("取消关注", text(row(list, 0), R.id.fans_follower_btn));

		// Position getHeaderViewsCount() is the first data row, past the pull list's header.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		Intent space = shadowOf(search).getNextStartedActivity();
		assertEquals(found, space.getStringExtra("uid"));
	}

	@Test
	public void unknownNicknameIsReported() throws Exception {
		registerAndLogIn();
		SearchUserActivity search = open(SearchUserActivity.class);
		type(search, R.id.search_text, "没有这个人");
		click(search, R.id.search_btn);
		waitUntil(() -> "没有找到相关的用户".equals(toast()));
		assertEquals(0, rows(list(search, R.id.friend_listview)));
	}

	@Test
	public void pullsWithAnEmptyBoxEndAndTheNextPageFollows() throws Exception {
		registerAndLogIn();
		for (int i = 0; i < 12; i++)
			user("翻页找的人" + i);
		SearchUserActivity search = open(SearchUserActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) search.findViewById(R.id.friend_listview);
		ListView list = lv.getRefreshableView();
		type(search, R.id.search_text, "翻页找的人");
		click(search, R.id.search_btn);
		waitUntil(() -> rows(list) == 10);
		// After a search, clearing the box makes a pull down end at once: the refreshing flag is
		// already off without any wait.
		type(search, R.id.search_text, "");
		lv.onRefreshing(true);
		assertFalse(WayActivityTest.refreshing(lv));
		// Only after the keyword is typed again does a pull up bring the list from 10 to 12.
		search.onPullUpToRefresh(lv);
		type(search, R.id.search_text, "翻页找的人");
		search.onPullUpToRefresh(lv);
		waitUntil(() -> rows(list) == 12);
	}

	@Test
	public void pulledFriendsArePagedFromPageOneAndOpenTheirSpaces() throws Exception {
		String me = registerAndLogIn();
		for (int i = 0; i < 12; i++)
			follow(me, user("搜索页好友" + i));
		SearchUserActivity search = open(SearchUserActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) search.findViewById(R.id.friend_listview);
		ListView list = lv.getRefreshableView();
		// With no search run, a pull down lists the user's friends, ten to a page.
		lv.onRefreshing(true);
		waitUntil(() -> rows(list) == 10);
		search.onPullUpToRefresh(lv);
		waitUntil(() -> rows(list) == 12);
		// A second pull down starts again from page one, so the count drops back to 10 instead of
		// growing.
		lv.onRefreshing(true);
		waitUntil(() -> rows(list) == 10);
		search.onPullUpToRefresh(lv);
		waitUntil(() -> rows(list) == 12);

		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		Intent space = shadowOf(search).getNextStartedActivity();
		// The first row is expected to match the first follow row stored for this user.
		assertEquals(server.db.all("follows", "uid", me).get(0).getString("follow_id"),
				space.getStringExtra("uid"));
	}
}
