/*
 * Checks asking a question. A logged-in user's question is stored on the server. An empty title or
 * blank content is refused on the screen, and a guest's question is refused by the server.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;

public class MakeQuestionsActivityTest extends AppTestCase {

	@Test
	public void askedQuestionIsStored() throws Exception {
		String uid = registerAndLogIn();
		MakeQuestionsActivity ask = open(MakeQuestionsActivity.class);
		type(ask, R.id.et_title_make_thin_questions, "喝水会胖吗");
		type(ask, R.id.et_content_make_thin_questions, "每天喝三升水，体重反而涨了");
		click(ask, R.id.tv_submit_make_thin_questions);
		waitUntil(() -> ask.isFinishing());
		assertEquals("提问成功，请等待专家回答", toast());
		assertEquals("喝水会胖吗", server.db.all("questions", "uid", uid).get(0).getString("title"));
	}

	@Test
	public void emptyTitleOrContentIsRefusedHere() throws Exception {
		String uid = registerAndLogIn();
		MakeQuestionsActivity ask = open(MakeQuestionsActivity.class);
		type(ask, R.id.et_content_make_thin_questions, "内容");
		click(ask, R.id.tv_submit_make_thin_questions);
		assertEquals("标题不能为空", toast());
		type(ask, R.id.et_title_make_thin_questions, "标题");
		// Content of only spaces counts as empty, the same as a missing title.
		type(ask, R.id.et_content_make_thin_questions, "  ");
		click(ask, R.id.tv_submit_make_thin_questions);
		assertEquals("内容不能为空", toast());
		// settle() lets anything pending run, so the checks that the screen stays open and nothing
		// was stored mean something.
		settle();
		assertFalse(ask.isFinishing());
		assertTrue(server.db.all("questions", "uid", uid).isEmpty());
	}

	@Test
	public void guestIsRefusedByTheServer() throws Exception {
		MakeQuestionsActivity ask = open(MakeQuestionsActivity.class);
		type(ask, R.id.et_title_make_thin_questions, "标题");
		type(ask, R.id.et_content_make_thin_questions, "内容");
		click(ask, R.id.tv_submit_make_thin_questions);
		waitUntil(() -> "请先登录".equals(toast()));
		assertFalse(ask.isFinishing());
		// Nothing is stored under uid "0", the uid a guest has in these tests.
		assertTrue(server.db.all("questions", "uid", "0").isEmpty());
	}
}
