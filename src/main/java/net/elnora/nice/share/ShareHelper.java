/*
 * Turns one of four bean types into a line of text, and private share(String) sends it as
 * text/plain through ACTION_SEND wrapped in a system chooser.
 */
package net.elnora.nice.share;

import net.elnora.nice.bean.LossWeightKnowledgeBean;
import net.elnora.nice.bean.MoodMsgBean;
import net.elnora.nice.bean.MyHomePageBean;
import net.elnora.nice.bean.QuestionDetailBean;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;

/**
 * Shares a mood, an article or an answer as plain text through the system chooser (ACTION_SEND).
 */
public class ShareHelper {

	private Activity activity;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	/** 分享一条动态 */
	public void share(MyHomePageBean bean) {
		// The text is the nickname, a full-width colon, then the content, e.g. "A：hello".
		share(bean.getNickname() + "：" + bean.getMessageContent());
	}

	/** 分享一条心情 */
	public void share(MoodMsgBean bean) {
		share(bean.getNickname() + "：" + bean.getMessageContent());
	}

	/** 分享一篇瘦身知识 */
	public void share(LossWeightKnowledgeBean bean) {
		// The title may hold HTML. fromHtml drops the tags and decodes the entities, so
		// "<b>Tips</b> &amp; more" becomes "Tips & more". String.valueOf turns a null title into
		// "null" instead of throwing.
		share(Html.fromHtml(String.valueOf(bean.getTitle())).toString());
	}

	/** 分享一条问答的回答 */
	public void share(QuestionDetailBean bean) {
		share(bean.getNiceName() + "：" + bean.getContent());
	}

	private void share(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// createChooser makes the system show its app list every time rather than use a remembered
		// default.
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
