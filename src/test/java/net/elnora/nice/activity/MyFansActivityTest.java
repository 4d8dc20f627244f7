/*
 * Checks the fans list. Following a fan back from the row turns the row's button into an unfollow
 * and records the follow on the server. A follow the server refuses leaves the button as it was.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.elnora.nice.R;

public class MyFansActivityTest extends SocialTestCase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void followAFanBack() throws Exception {
		String me = registerAndLogIn();
		String fan = user("小粉丝");
		follow(fan, me);
		MyFriendHubActivity hub = open(MyFriendHubActivity.class);
		click(hub, R.id.rl_my_fan);
		MyFansActivity fans = open(MyFansActivity.class, shadowOf(hub).getNextStartedActivity());
		ListView list = list(fans, R.id.lv_fan_list);
		waitUntil(() -> rows(list) == 1);
		View row = row(list, 0);
		assertEquals("小粉丝", text(row, R.id.tv_name));
		assertEquals("加 关 注", text(row, R.id.btn_relation_status));
		assertTrue(showsWhole(row.findViewById(R.id.btn_relation_status)));

		row.findViewById(R.id.btn_relation_status).performClick();
		// The row is fetched anew on each poll, so the check reads whatever view the list holds
		// after the reply.
		waitUntil(() -> "取消关注".equals(text(row(list, 0), R.id.btn_relation_status)));
		assertEquals("关注成功", toast());
		assertTrue(follows(me, fan));
	}

	@Test
	public void aRefusedFollowLeavesTheRow() throws Exception {
		String me = registerAndLogIn();
		String star = user("有粉丝的人");
		follow(me, star);
		// her fans, as her space opens them: the one fan is me, whom I cannot follow
		MyFansActivity fans = open(MyFansActivity.class, new Intent().putExtra("uid", star));
		ListView list = list(fans, R.id.lv_fan_list);
		waitUntil(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.btn_relation_status).performClick();
		waitUntil(() -> "不能关注自己".equals(toast()));
		// After the refusal the button keeps its follow label.
		assertEquals("加 关 注", text(row(list, 0), R.id.btn_relation_status));
	}
}
