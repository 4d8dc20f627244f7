/*
 * Checks a user's space screen as another logged-in user sees it. The owner's profile, follows and
 * moods are seeded straight into the server's database through the SocialTestCase helpers, the
 * screen is opened with the owner's uid, and each check waits for the asynchronous loads before
 * reading views. The follow button is shown to add and remove a follow row, and the mood list is
 * shown to page on a pull up.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import net.elnora.nice.R;

public class MyHomePageActivityTest extends SocialTestCase {

	@Test
	public void spaceShowsTheUserAndHerMoods() throws Exception {
		String other = user("小云");
		// The single follow row is why home_page_haoyou shows 1, while home_page_fensi stays at 0
		// because nobody follows the owner.
		follow(other, "40");
		mood(other, "早餐一个鸡蛋");
		registerAndLogIn();
		MyHomePageActivity space = open(MyHomePageActivity.class, new Intent().putExtra("uid", other));
		ListView list = list(space, R.id.homepage_dynamic);
		// Both the mood list and the nickname load asynchronously, so the wait covers each before
		// any text is read.
		waitUntil(() -> rows(list) == 1 && "小云".equals(text(space, R.id.homepage_nickname)));
		assertEquals("小云的空间", text(space, R.id.title_left_tv));
		assertEquals("1", text(space, R.id.home_page_dongtai));
		assertEquals("1", text(space, R.id.home_page_haoyou));
		assertEquals("0", text(space, R.id.home_page_fensi));
		assertEquals("早餐一个鸡蛋", text(row(list, 0), R.id.tv_content_paratnaers_dynamic));

		click(space, R.id.home_page_haoyou_num);
		Intent friends = shadowOf(space).getNextStartedActivity();
		assertEquals(MyFriendsActivity.class.getName(), friends.getComponent().getClassName());
		assertEquals(other, friends.getStringExtra("uid"));
		click(space, R.id.homepage_uid_header_pic);
		Intent photo = shadowOf(space).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(server.host() + "img/head.png", photo.getStringExtra("big_pic"));
	}

	@Test
	public void followThenUnfollow() throws Exception {
		String other = user("小雨");
		String me = registerAndLogIn();
		MyHomePageActivity space = open(MyHomePageActivity.class, new Intent().putExtra("uid", other));
		// The leading spaces are part of the button text, and every wait compares it exactly.
		waitUntil(() -> " 加 关注".equals(text(space, R.id.home_page_attention)));

		click(space, R.id.home_page_attention);
		waitUntil(() -> "取消关注".equals(text(space, R.id.home_page_attention)));
		assertEquals("关注成功", toast());
		assertTrue(follows(me, other));

		click(space, R.id.home_page_attention);
		waitUntil(() -> " 加 关注".equals(text(space, R.id.home_page_attention)));
		assertEquals("已取消关注", toast());
		assertFalse(follows(me, other));
	}

	@Test
	public void pullingUpAppendsTheNextPage() throws Exception {
		String other = user("小风");
		for (int i = 1; i <= 12; i++)
			mood(other, "心情" + i);
		registerAndLogIn();
		MyHomePageActivity space = open(MyHomePageActivity.class, new Intent().putExtra("uid", other));
		ListView list = list(space, R.id.homepage_dynamic);
		// Twelve moods exceed one page of ten, so the first load stops at 10 and the pull up adds
		// the last 2.
		waitUntil(() -> rows(list) == 10);
		space.onPullUpToRefresh(null);
		waitUntil(() -> rows(list) == 12);
		// Moods are listed newest first: the twelfth one added sits at row 0 and the first at row
		// 11.
		assertEquals("心情12", text(row(list, 0), R.id.tv_content_paratnaers_dynamic));
		assertEquals("心情1", text(row(list, 11), R.id.tv_content_paratnaers_dynamic));
	}
}
