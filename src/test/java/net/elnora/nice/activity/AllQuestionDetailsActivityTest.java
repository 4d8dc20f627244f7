/*
 * Drives the question detail screen against the test server. A logged-in user comments on an
 * unanswered question, likes and shares that comment, and on reopening sees the like count read
 * back. A guest is shown the login dialog first, and a blank comment is refused. Both tests open
 * the screen with an intent built the way the question lists build it: a QuestionBean under the
 * "AllQuestionFragment" extra.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.bean.QuestionBean;
import net.elnora.nice.widget.LoginDialog;

public class AllQuestionDetailsActivityTest extends AppTestCase {

	@Test
	public void unansweredQuestionTakesACommentAndItsLikeIsCounted() throws Exception {
		registerAndLogIn();
		// Counted before opening, so the new comment is found at index comments whatever earlier
		// tests left on item 5102.
		int comments = server.db.all("comments", "item_id", "5102").size();
		AllQuestionDetailsActivity detail = open(AllQuestionDetailsActivity.class, question("5102", "51", "未回答"));
		// The question text arrives asynchronously, so waiting for it means the detail reply has
		// been applied.
		waitUntil(() -> "减了五公斤后体重一直不动，该怎么办？".equals(LossWeightKnowledgeDetailsActivityTest
				.text(detail, R.id.tv_question_content_thin_question_details)));
		// Status 未回答 leaves the answer block hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.loss_answer_layout).getVisibility());
		assertEquals("跑步的阿杰", text(detail, R.id.tv_user_name_thin_question_details));

		type(detail, R.id.et_reply_partners_dynamic_comment, "先调整饮食结构");
		click(detail, R.id.btn_send_comment_partners_dynamic_comment);
		ListView list = (ListView) detail.findViewById(R.id.tv_question_list);
		// Exactly one more row means the posted comment came back in the list.
		waitUntil(() -> list.getCount() == comments + 1);
		assertEquals("评论成功", toast());
		// The new comment is the last stored for the item, at index comments, and its id is what
		// the like is filed under.
		String commentId = server.db.all("comments", "item_id", "5102").get(comments).getString("id");

		// The ListView creates child rows only on layout, so it is measured and laid out before
		// getChildAt.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(comments);
		assertEquals("先调整饮食结构", text(row, R.id.tv_content_professor_answer_thin_question_details));
		row.findViewById(R.id.tv_praise_thin_question_details).performClick();
		waitUntil(() -> "点赞成功".equals(toast()));
		// One digg keyed to the comment id shows the like reached the server.
		assertEquals(1, server.db.all("diggs", "item_id", commentId).size());
		row.findViewById(R.id.tv_share_thin_question_details).performClick();
		// Sharing goes through a chooser intent rather than a direct send.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

		// the like count is read back when the question is opened again
		AllQuestionDetailsActivity again = open(AllQuestionDetailsActivity.class, question("5102", "51", "未回答"));
		ListView againList = (ListView) again.findViewById(R.id.tv_question_list);
		waitUntil(() -> againList.getCount() == comments + 1);
		againList.measure(0, 0);
		againList.layout(0, 0, 480, 800);
		// The praise label shows the count after three leading spaces.
		assertEquals("   1", text(againList.getChildAt(comments), R.id.tv_praise_thin_question_details));
	}

	@Test
	public void guestMustLogInAndAnEmptyCommentIsRefused() throws Exception {
		// A guest (uid "0", set by logOut) pressing send gets the login dialog.
		AllQuestionDetailsActivity detail = open(AllQuestionDetailsActivity.class, question("5101", "50", "已回答"));
		click(detail, R.id.btn_send_comment_partners_dynamic_comment);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		registerAndLogIn();
		// A comment of spaces only counts as empty and is answered with the toast.
		type(detail, R.id.et_reply_partners_dynamic_comment, "   ");
		click(detail, R.id.btn_send_comment_partners_dynamic_comment);
		assertEquals("请输入回答内容！", toast());
	}

	/** The intent the question lists open a question with. */
	private static Intent question(String id, String uid, String status) {
		// Only id, poster uid and status are set, which is all the screen is given here.
		QuestionBean bean = new QuestionBean();
		bean.setQuestion_id(id);
		bean.setUserId(uid);
		bean.setStatus(status);
		return new Intent().putExtra("AllQuestionFragment", bean);
	}
}
