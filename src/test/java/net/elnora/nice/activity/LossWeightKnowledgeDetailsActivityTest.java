/*
 * Follows one article from the method list to its detail screen and its comments, against the test
 * server. The test seeds a comment and opens the third list row. It checks the read count, title,
 * date and loaded web page, then likes once, is refused a second like, and shares. It adds a
 * comment whose count comes back to the detail screen through the activity result. read fetches a
 * page the way the web view would. delivered passes an intent through a Parcel, so the comment
 * screen gets copies of any beans, as it would across screens.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;

public class LossWeightKnowledgeDetailsActivityTest extends AppTestCase {

	@Test
	public void articleIsLikedOnceCommentedAndTheCountComesBack() throws Exception {
		String uid = registerAndLogIn();
		JSONObject first = new JSONObject();
		first.put("type", "1");
		first.put("item_id", "5012");
		first.put("uid", uid);
		first.put("content", "先记下了");
		first.put("time", "2026-12-01 10:00");
		server.db.add("comments", first);
		// Counts are taken after seeding, so the later checks expect exactly one more comment and
		// one more like than now.
		int comments = server.db.all("comments", "item_id", "5012").size();
		int likes = server.db.all("diggs", "item_id", "5012").size();
		WayActivity way = open(WayActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) way.findViewById(R.id.lv_zoom_loss_weight_knowledge);
		waitUntil(() -> WayActivityTest.rows(lv) == 10);
		ListView list = lv.getRefreshableView();
		// A ListView has no child views until it is measured and laid out, so getChildAt(2) would
		// be null without these two calls.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(2), 2, 2);
		LossWeightKnowledgeDetailsActivity article = open(LossWeightKnowledgeDetailsActivity.class,
				shadowOf(way).getNextStartedActivity());
		// The read count is shown as two spaces followed by the server's view_num.
		String views = "  " + (server.db.find("articles", "id", "5012").getIntValue("view_num"));
		waitUntil(() -> views.equals(text(article, R.id.tv_read_count_loss_weight_knowledge_details)));
		assertEquals("科学的减肥方法", text(article, R.id.tv_title_loss_weight_knowledge_details));
		assertEquals("日期:2026-11-12", text(article, R.id.tv_time_loss_weight_knowledge_details));
		String page = shadowOf((WebView) article.findViewById(R.id.web_loss_weight_knowledge_details))
				.getLastLoadedUrl();
		assertTrue(page.startsWith(server.host() + "yes/news?news_id=5012&"));
		assertTrue(read(page).contains(server.db.find("articles", "id", "5012").getString("summary")));

		click(article, R.id.tv_praise_count_loss_weight_knowledge_details);
		waitUntil(() -> "点赞成功".equals(toast()));
		assertEquals("  " + (likes + 1), text(article, R.id.tv_praise_count_loss_weight_knowledge_details));
		click(article, R.id.tv_praise_count_loss_weight_knowledge_details);
		assertEquals("你已经赞过了", toast());
		// settle() gives any request time to finish, so the count below shows that the refused
		// second tap stored no digg.
		settle();
		assertEquals(likes + 1, server.db.all("diggs", "item_id", "5012").size());

		click(article, R.id.tv_share_count_loss_weight_knowledge_details);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(article).getNextStartedActivity().getAction());

		click(article, R.id.tv_comment_count_loss_weight_knowledge_details);
		Intent toComments = shadowOf(article).getNextStartedActivityForResult().intent;
		LossWeightKnowledgeCommentActivity comment = open(LossWeightKnowledgeCommentActivity.class,
				delivered(toComments));
		assertEquals("科学的减肥方法", text(comment, R.id.tv_title));
		type(comment, R.id.et_reply_partners_dynamic_comment, "收藏了，每周记录一次");
		click(comment, R.id.btn_send_comment_partners_dynamic_comment);
		ListView commentList = (ListView) comment.findViewById(R.id.lv_partners_dynamic_comment);
		waitUntil(() -> commentList.getCount() == comments + 1);
		assertEquals("收藏了，每周记录一次", server.db.all("comments", "item_id", "5012").get(comments).getString("content"));
		click(comment, R.id.tv_back_loss_weight_knowledge_comment);
		// The comment screen's result intent is handed back to the detail screen, which updates
		// its comment count from it.
		shadowOf(article).receiveResult(toComments, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
		assertEquals("  " + (comments + 1), text(article, R.id.tv_comment_count_loss_weight_knowledge_details));
		// back on the comments, the new comment is listed
		click(article, R.id.tv_comment_count_loss_weight_knowledge_details);
		LossWeightKnowledgeCommentActivity again = open(LossWeightKnowledgeCommentActivity.class,
				delivered(shadowOf(article).getNextStartedActivityForResult().intent));
		ListView againList = (ListView) again.findViewById(R.id.lv_partners_dynamic_comment);
		waitUntil(() -> againList.getCount() == comments + 1);
	}

	/** The page at that address, as a web view gets it. */
	static String read(String address) throws Exception {
		// The whole response body is read and decoded as UTF-8.
		try (InputStream in = new URL(address).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The intent as another screen gets it: its extras serialized, so the beans are copies. */
	static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Writing leaves the parcel's position at its end, so it is rewound before the intent is
		// read back.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}
}
