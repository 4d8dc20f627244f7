/*
 * Publishes a mood and checks that the server stored it, then opens MyRoomActivity with the
 * SocialTestCase helpers user, follow, list, rows and row. With one fan following the user, the
 * room shows 1 fan, 1 post and 0 followed, and the mood text in its first row.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.widget.ListView;

import net.elnora.nice.R;

public class WriteMoodActivityTest extends SocialTestCase {

	@Test
	public void writtenMoodShowsInTheOwnRoom() throws Exception {
		String me = registerAndLogIn();
		WriteMoodActivity write = open(WriteMoodActivity.class);
		type(write, R.id.et_post_mood_write_mood, "今天少吃了一碗饭");
		click(write, R.id.tv_publish_write_mood);
		waitUntil(() -> write.isFinishing());
		assertEquals("发表成功", toast());
		assertEquals("今天少吃了一碗饭", server.db.all("moods", "uid", me).get(0).getString("content"));

		String fan = user("房间粉丝");
		follow(fan, me);
		MyRoomActivity room = open(MyRoomActivity.class);
		ListView list = list(room, R.id.homepage_dynamic);
		// Both the list and the fan count load asynchronously, so one waitUntil covers the two of
		// them.
		waitUntil(() -> rows(list) == 1 && "1".equals(text(room, R.id.my_room_fensi)));
		assertEquals("1", text(room, R.id.my_room_dongtai));
		assertEquals("0", text(room, R.id.my_room_guanzhu));
		assertEquals("今天少吃了一碗饭", text(row(list, 0), R.id.tv_content_paratnaers_dynamic));
	}
}
