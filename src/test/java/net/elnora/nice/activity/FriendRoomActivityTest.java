/*
 * Drives the friend room screen against the test server through the SocialTestCase helpers. One
 * test follows a friend and has her post a mood. It then checks that the room lists the mood and
 * that the row's like, share and avatar controls and the send-mood button each reach the server or
 * start the expected screen. The other test logs in a user whose declaration the profile screen
 * has loaded, then logs in a second user through the login screen. It checks that the room header
 * shows only the second user's nickname and an empty manifesto.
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
import net.elnora.nice.bean.NiceUserInfo;

public class FriendRoomActivityTest extends SocialTestCase {

	@Test
	public void friendRoomShowsFollowedMoodsToLikeAndShare() throws Exception {
		String me = registerAndLogIn();
		String friend = user("闺蜜甲");
		follow(me, friend);
		String moodId = mood(friend, "一起去跑步吧");
		// The room is opened with the logged-in user's uid, so the one row expected is the mood of
		// the friend that user follows.
		FriendRoomActivity room = open(FriendRoomActivity.class, new Intent().putExtra("uid", me)
				.putExtra("name", "我").putExtra("pic", ""));
		ListView list = list(room, R.id.homepage_dynamic);
		waitUntil(() -> rows(list) == 1);
		assertEquals("闺蜜甲", text(row(list, 0), R.id.tv_name_partnaers_dynamic));
		assertEquals("一起去跑步吧", text(row(list, 0), R.id.tv_content_paratnaers_dynamic));

		row(list, 0).findViewById(R.id.tv_praise_paratnaers_dynamic).performClick();
		// The count text carries two leading spaces, so one like reads "  1"; waiting on it makes
		// sure the reply was handled before the toast and the stored digg are checked.
		waitUntil(() -> "  1".equals(text(row(list, 0), R.id.tv_praise_paratnaers_dynamic)));
		assertEquals("点赞成功", toast());
		List<JSONObject> diggs = server.db.all("diggs", "item_id", moodId);
		assertEquals(1, diggs.size());
		// The stored digg must carry type "5", the value the server records for this kind of like.
		assertEquals("5", diggs.get(0).getString("type"));

		row(list, 0).findViewById(R.id.tv_share_paratnaers_dynamic).performClick();
		Intent chooser = shadowOf(room).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share goes out as a chooser wrapping an ACTION_SEND intent whose text holds the
		// mood.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("一起去跑步吧"));

		row(list, 0).findViewById(R.id.img_partners_dynamic_header_pic_home).performClick();
		assertEquals(friend, shadowOf(room).getNextStartedActivity().getStringExtra("uid"));

		click(room, R.id.friend_room_send_mood);
		assertEquals(WriteMoodActivity.class.getName(),
				shadowOf(room).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void headerShowsNoDeclarationOfAUserLoggedInBefore() throws Exception {
		String earlier = registerAndLogIn();
		server.db.user(earlier).put("declaration", "夏天之前瘦十斤");
		InformationActivity profile = open(InformationActivity.class);
		waitUntil(() -> "夏天之前瘦十斤".equals(text(profile, R.id.tv_declaration_info)));
		String other = user("闺蜜乙");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_login_username, server.db.user(other).getString("name"));
		type(login, R.id.et_login_userpwd, "secret");
		click(login, R.id.btn_login_login);
		waitUntil(() -> other.equals(NiceUserInfo.getInstance().getUId()));
		FindActivity find = open(FindActivity.class);
		click(find, R.id.rl_friend_room);
		FriendRoomActivity room = open(FriendRoomActivity.class, shadowOf(find).getNextStartedActivity());
		assertEquals("闺蜜乙", text(room, R.id.friend_room_header_nickname));
		// An empty manifesto shows that the first user's declaration, loaded earlier by the
		// profile screen, is not carried into the second user's header.
		assertEquals("", text(room, R.id.friend_room_header_manifesto));
	}
}
