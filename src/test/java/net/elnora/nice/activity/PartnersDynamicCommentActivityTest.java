/*
 * Tests comments on a friend's mood. The helper reaches the comment screen the way the friend room
 * does, by clicking a mood row's comment button and opening the intent that click starts. The main
 * test posts a comment, replies to it, likes it and checks the rows stored on the server. The
 * other test shows that a blank comment is refused and nothing is stored.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import net.elnora.nice.R;

public class PartnersDynamicCommentActivityTest extends SocialTestCase {

	/** Opens the comments of a friend's mood the way the friend room does. */
	private PartnersDynamicCommentActivity openComments(String me, String moodId) throws Exception {
		// The room is opened for the logged-in user, whose followed friend has exactly one mood,
		// so waiting for one row and clicking row 0 reach that mood.
		FriendRoomActivity room = open(FriendRoomActivity.class, new Intent().putExtra("uid", me));
		ListView rooms = list(room, R.id.homepage_dynamic);
		waitUntil(() -> rows(rooms) == 1);
		row(rooms, 0).findViewById(R.id.tv_comment_paratnaers_dynamic).performClick();
		return open(PartnersDynamicCommentActivity.class, shadowOf(room).getNextStartedActivity());
	}

	@Test
	public void commentReplyAndLikeAComment() throws Exception {
		String me = registerAndLogIn();
		String friend = user("评论对象");
		follow(me, friend);
		String moodId = mood(friend, "晚上吃什么好");
		PartnersDynamicCommentActivity comments = openComments(me, moodId);
		assertEquals("晚上吃什么好", text(comments, R.id.tv_content_partners_dynamic_comment));
		assertEquals("共有0条评论", text(comments, R.id.tv_comment_count_partners_dynamic_comment));

		type(comments, R.id.et_reply_partners_dynamic_comment, "水煮青菜");
		click(comments, R.id.btn_send_comment_partners_dynamic_comment);
		ListView list = (ListView) comments.findViewById(R.id.lv_partners_dynamic_comment);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("共有1条评论", text(comments, R.id.tv_comment_count_partners_dynamic_comment));

		// Tapping a comment's reply control makes the next send answer that comment; settle lets
		// the screen finish before the reply is typed.
		row(list, 0).findViewById(R.id.comment_com).performClick();
		settle();
		type(comments, R.id.et_reply_partners_dynamic_comment, "好主意");
		click(comments, R.id.btn_send_comment_partners_dynamic_comment);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		String nickname = server.db.user(me).getString("nickname");
		// The reply row names the user being answered with an @ prefix, so the expected text is
		// built from the nickname stored at registration.
		assertEquals("@" + nickname + "：好主意", text(row(list, 1), R.id.tv_content_comment_partners_dynamic_item));
		List<JSONObject> stored = server.db.all("comments", "item_id", moodId);
		assertEquals(2, stored.size());
		// Rows come back in the order they were added, so index 0 is the first comment, whose
		// stored type is checked.
		assertEquals("8", stored.get(0).getString("type"));

		row(list, 0).findViewById(R.id.comment_digg).performClick();
		waitUntil(() -> "点赞成功".equals(toast()));
		// The like is stored against the comment's id, not the mood's.
		List<JSONObject> diggs = server.db.all("diggs", "item_id", stored.get(0).getString("id"));
		assertEquals("6", diggs.get(0).getString("type"));
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		String me = registerAndLogIn();
		String friend = user("空评论对象");
		follow(me, friend);
		String moodId = mood(friend, "周末爬山");
		PartnersDynamicCommentActivity comments = openComments(me, moodId);
		// Only spaces are typed, and the screen is expected to refuse them just like an empty box.
		type(comments, R.id.et_reply_partners_dynamic_comment, "   ");
		click(comments, R.id.btn_send_comment_partners_dynamic_comment);
		settle();
		assertEquals("评论内容不能为空", toast());
		assertTrue(server.db.all("comments", "item_id", moodId).isEmpty());
	}
}
