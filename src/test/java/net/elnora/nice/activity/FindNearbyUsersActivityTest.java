/*
 * Tests the nearby-users screen, reached from the friend hub. Users are listed by distance from
 * the logged-in user's stored coordinates, a row's button follows a user, and a nickname search
 * replaces the list. Pulls end their refresh after an empty or a real search. Positions are
 * written straight into the server's user records through place, and user, list, rows, row and
 * follows come from SocialTestCase.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.elnora.nice.R;

public class FindNearbyUsersActivityTest extends SocialTestCase {

	private static void place(String uid, String x, String y) {
		// Coordinates are strings on the server's user record, the same fields the nearby list is
		// ordered by.
		server.db.user(uid).put("coor_x", x);
		server.db.user(uid).put("coor_y", y);
	}

	@Test
	public void nearestUsersFirstAndFollowOne() throws Exception {
		String me = registerAndLogIn();
		place(me, "20.0", "20.0");
		String far = user("远一点");
		// far is 0.3 away in x and near is 0.1 away in y, so near must come first.
		place(far, "20.3", "20.0");
		String near = user("最近的");
		place(near, "20.0", "20.1");
		MyFriendHubActivity hub = open(MyFriendHubActivity.class);
		click(hub, R.id.rl_find_friend);
		FindNearbyUsersActivity nearby = open(FindNearbyUsersActivity.class, shadowOf(hub).getNextStartedActivity());
		ListView list = list(nearby, R.id.lv_nearby_user);
		// More than one row means both placed users can be there.
		waitUntil(() -> rows(list) > 1);
		assertEquals("最近的", text(row(list, 0), R.id.tv_name));
		assertEquals("远一点", text(row(list, 1), R.id.tv_name));

		row(list, 0).findViewById(R.id.btn_relation_status).performClick();
		// The button label turns to 取消关注 once the follow is stored.
		waitUntil(() -> "取消关注".equals(text(row(list, 0), R.id.btn_relation_status)));
		assertTrue(follows(me, near));
	}

	@Test
	public void aUserWithoutAPlaceSeesUsersWithOneInStoredOrder() throws Exception {
		registerAndLogIn();
		FindNearbyUsersActivity nearby = open(FindNearbyUsersActivity.class);
		ListView list = list(nearby, R.id.lv_nearby_user);
		// A user without coordinates gets the users that have them in the order the server stores
		// them, so the earliest stored come first.
		waitUntil(() -> rows(list) > 2);
		assertEquals("瘦瘦小鱼", text(row(list, 0), R.id.tv_name));
		assertEquals("跑步的猫", text(row(list, 1), R.id.tv_name));
		assertEquals("轻食主义", text(row(list, 2), R.id.tv_name));
	}

	@Test
	public void nicknameSearchShowsItsResults() throws Exception {
		String me = registerAndLogIn();
		// Placing the user lets the first nearby load return rows before the search.
		place(me, "30.0", "30.0");
		user("附近搜索目标");
		FindNearbyUsersActivity nearby = open(FindNearbyUsersActivity.class);
		ListView list = list(nearby, R.id.lv_nearby_user);
		waitUntil(() -> rows(list) > 0);
		type(nearby, R.id.search_text, "附近搜索目标");
		click(nearby, R.id.search_btn);
		waitUntil(() -> rows(list) == 1);
		View row = row(list, 0);
		assertEquals("附近搜索目标", text(row, R.id.tv_name));
		// 加 关 注, spaced out, is the label for a user not yet followed.
		assertEquals("加 关 注", text(row, R.id.btn_relation_status));
	}

	@Test
	public void aFollowOfAUserNoLongerThereLeavesTheRow() throws Exception {
		String me = registerAndLogIn();
		place(me, "50.0", "50.0");
		String gone = user("已注销的人");
		place(gone, "50.0", "50.01");
		FindNearbyUsersActivity nearby = open(FindNearbyUsersActivity.class);
		ListView list = list(nearby, R.id.lv_nearby_user);
		waitUntil(() -> rows(list) > 0);
		// Removing the user after the list is shown makes the follow target a uid the server no
		// longer has.
		server.db.table("users").remove(server.db.user(gone));
		row(list, 0).findViewById(R.id.btn_relation_status).performClick();
		// Waits for either the error toast or a follow label, so the assertions below decide the
		// outcome instead of a timeout.
		waitUntil(() -> "用户不存在".equals(toast())
				|| "取消关注".equals(text(row(list, 0), R.id.btn_relation_status)));
		// The row keeps the not-followed label and no follow is stored.
		assertEquals("加 关 注", text(row(list, 0), R.id.btn_relation_status));
		assertFalse(follows(me, gone));
	}

	@Test
	public void pullsAfterAnEmptyOrARealSearchEndTheirRefresh() throws Exception {
		String me = registerAndLogIn();
		place(me, "40.0", "40.0");
		FindNearbyUsersActivity nearby = open(FindNearbyUsersActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) nearby.findViewById(R.id.lv_nearby_user);
		ListView list = lv.getRefreshableView();
		waitUntil(() -> rows(list) > 0);
		// 搜索 with an empty box starts no search, so a pull still reloads the nearby users
		click(nearby, R.id.search_btn);
		// A user placed 0.01 away after the first load comes first only if the pull reloads the
		// nearby users.
		place(user("刚到附近"), "40.0", "40.01");
		lv.onRefreshing(true);
		// refreshing false means the pull's refresh was ended.
		waitUntil(() -> "刚到附近".equals(text(row(list, 0), R.id.tv_name)) && !WayActivityTest.refreshing(lv));

		type(nearby, R.id.search_text, "刚到附近");
		click(nearby, R.id.search_btn);
		waitUntil(() -> rows(list) == 1);
		// A pull after a real search must still end its refresh, and the search result stays in
		// place.
		lv.onRefreshing(true);
		waitUntil(() -> !WayActivityTest.refreshing(lv));
		assertEquals("刚到附近", text(row(list, 0), R.id.tv_name));
	}
}
