/*
 * Checks the friends list against the test server through the SocialTestCase helpers. It lists the
 * users the user follows, each with an unfollow button. A nickname search marks who is followed
 * and opens the chosen user's space. A pull-up pages in tens, and resuming does not restart the
 * paging. A pull-down after an empty search still lists friends.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.elnora.nice.R;

public class MyFriendsActivityTest extends SocialTestCase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void friendsOfTheHubUserAndUnfollowFromTheRow() throws Exception {
		String me = registerAndLogIn();
		String friend = user("阿花");
		follow(me, friend);
		MyFriendHubActivity hub = open(MyFriendHubActivity.class);
		click(hub, R.id.rl_my_friend);
		MyFriendsActivity friends = open(MyFriendsActivity.class, shadowOf(hub).getNextStartedActivity());
		ListView list = list(friends, R.id.friend_listview);
		waitUntil(() -> rows(list) == 1);
		View row = row(list, 0);
		assertEquals("阿花", text(row, R.id.user_name));
		assertEquals("取消关注", text(row, R.id.fans_follower_btn));
		assertTrue(showsWhole(row.findViewById(R.id.fans_follower_btn)));

		// Unfollowing from the row flips its button to the follow label and removes the follow on
		// the server.
		row.findViewById(R.id.fans_follower_btn).performClick();
		waitUntil(() -> "加 关 注".equals(text(row(list, 0), R.id.fans_follower_btn)));
		assertFalse(follows(me, friend));
	}

	@Test
	public void nicknameSearchShowsWhomIFollowAndOpensTheRightSpace() throws Exception {
		String me = registerAndLogIn();
		String followed = user("友邻查找甲");
		String other = user("友邻查找乙");
		follow(me, followed);
		MyFriendsActivity friends = open(MyFriendsActivity.class, new Intent().putExtra("uid", me));
		ListView list = list(friends, R.id.friend_listview);
		waitUntil(() -> rows(list) == 1);

		// An empty search is refused with a toast.
		click(friends, R.id.search_btn);
		settle();
		assertEquals("搜索内容不能为空...", toast());
		type(friends, R.id.search_text, "友邻查找");
		click(friends, R.id.search_btn);
		waitUntil(() -> rows(list) == 2);
		// During a search the button reads as cancel, and the followed match comes first and the
		// other second.
		assertEquals("取消", text(friends, R.id.search_btn));
		assertEquals("取消关注", text(row(list, 0), R.id.fans_follower_btn));
		assertEquals("加 关 注", text(row(list, 1), R.id.fans_follower_btn));

		// Item positions count header views, so the header count plus one is the second result
		// row.
		list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
		Intent space = shadowOf(friends).getNextStartedActivity();
		assertEquals(MyHomePageActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(other, space.getStringExtra("uid"));
		// Opening a space leaves the existing follow in place.
		assertTrue(follows(me, followed));
	}

	@Test
	public void comingBackDoesNotLoadAPageAgain() throws Exception {
		String me = registerAndLogIn();
		// Twelve friends fill a first page of ten and a second page of two.
		for (int i = 0; i < 12; i++)
			follow(me, user("好友" + i));
		ActivityController<MyFriendsActivity> controller = Robolectric.buildActivity(
				MyFriendsActivity.class, new Intent().putExtra("uid", me)).setup();
		MyFriendsActivity friends = controller.get();
		ListView list = list(friends, R.id.friend_listview);
		waitUntil(() -> rows(list) == 10);
		friends.onPullUpToRefresh(null);
		waitUntil(() -> rows(list) == 12);
		// After a pause and resume, a pull-up reports no more friends and keeps 12 rows, so coming
		// back did not reset the page.
		controller.pause().resume();
		friends.onPullUpToRefresh(null);
		waitUntil(() -> "没有更多好友了".equals(toast()));
		assertEquals(12, rows(list));
		// a pull-down reloads page 1, and the next pull-up asks for page 2 again
		((PullToRefreshListView) friends.findViewById(R.id.friend_listview)).onRefreshing(true);
		waitUntil(() -> rows(list) == 10);
		friends.onPullUpToRefresh(null);
		waitUntil(() -> rows(list) == 12);
	}

	@Test
	public void anEmptySearchLeavesThePullsWithTheFriends() throws Exception {
		String me = registerAndLogIn();
		follow(me, user("老朋友"));
		MyFriendsActivity friends = open(MyFriendsActivity.class, new Intent().putExtra("uid", me));
		PullToRefreshListView lv = (PullToRefreshListView) friends.findViewById(R.id.friend_listview);
		ListView list = lv.getRefreshableView();
		waitUntil(() -> rows(list) == 1);
		// The empty search is refused; the friend followed after it must show on the next
		// pull-down, so the pull still loads friends rather than search results.
		click(friends, R.id.search_btn);
		follow(me, user("新朋友"));
		lv.onRefreshing(true);
		// The wait also lasts until WayActivityTest.refreshing reports that the list is no longer
		// refreshing.
		waitUntil(() -> rows(list) == 2 && !WayActivityTest.refreshing(lv));
	}
}
