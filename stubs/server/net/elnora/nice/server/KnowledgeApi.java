// Part of the stand-in for the app's backend (see NiceServer), which cannot be had.
package net.elnora.nice.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static net.elnora.nice.server.SocialApi.now;
import static net.elnora.nice.server.SocialApi.page;

import com.alibaba.fastjson.JSONObject;

/**
 * Articles, questions and answers, their searches, and the mood feed (瘦动态) over SocialApi's
 * "moods": 精选 (type 0) the most liked first, 最新 (type 1) the newest first. Seeded tables: "articles" {id, title,
 * summary, time, view_num} and "questions" {id, uid, title, question, ask_time, answer,
 * answer_time}; a question is answered when its answer is not empty. Comments and likes are
 * SocialApi's rows: comments type 1 on articles and 10 on questions, likes type 1 on articles and
 * 6 on comments and on a question's answer.
 */
class KnowledgeApi {

	static void register(NiceServer server) {
		server.route("yes/getNewsLists", r -> {
			List<JSONObject> page = page(newestFirst(r.server.db.table("articles")), r.intParam("limit", 1));
			if (page.isEmpty() && r.intParam("limit", 1) > 1)
				return NiceServer.fail(200001, "没有更多文章了");
			return NiceServer.ok(articles(r, page));
		});
		server.route("newsApp/searchNews", r -> {
			String keyword = r.param("keyword").trim();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : newestFirst(r.server.db.table("articles")))
				if (!keyword.isEmpty() && (a.getString("title").contains(keyword)
						|| a.getString("summary").contains(keyword)))
					found.add(a);
			List<JSONObject> page = page(found, r.intParam("page", 1));
			if (page.isEmpty())
				return NiceServer.fail(200001, r.intParam("page", 1) > 1 ? "没有更多文章了" : "没有找到相关的文章");
			return NiceServer.ok(articles(r, page));
		});
		server.route("yes/getNews", r -> {
			JSONObject a = r.server.db.find("articles", "id", r.param("news_id"));
			if (a == null)
				return NiceServer.fail(200001, "文章不存在");
			a.put("view_num", a.getIntValue("view_num") + 1);
			JSONObject o = article(r, a);
			o.put("comment", comments(r, "1", a.getString("id")));
			return NiceServer.ok(o);
		});
		// the article page of the details screen's web view: the article's title and text
		server.route("yes/news", r -> {
			JSONObject a = r.server.db.find("articles", "id", r.param("news_id"));
			if (a == null)
				return "文章不存在";
			return a.getString("title") + "\n\n" + a.getString("summary");
		});
		server.route("NewsApp/getQuestionList", r -> {
			List<JSONObject> questions = new ArrayList<JSONObject>();
			for (JSONObject q : newestFirst(r.server.db.table("questions")))
				if (!"1".equals(r.param("type")) || tookPart(r, q))
					questions.add(q);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : page(questions, r.intParam("limit", 1))) {
				JSONObject asker = asker(r, q);
				JSONObject o = new JSONObject(true);
				o.put("question_id", q.getString("id"));
				o.put("user_id", q.getString("uid"));
				o.put("user_name", asker.getString("nickname"));
				o.put("head_pic", asker.getString("head_pic"));
				o.put("ask_time", q.getString("ask_time"));
				o.put("question", q.getString("question"));
				o.put("status", status(q));
				o.put("comment_num", SocialApi.comments(r.server.db, "10", q.getString("id")).size());
				rows.add(o);
			}
			return NiceServer.ok(rows);
		});
		server.route("newsApp/getQuestionDetail", r -> {
			JSONObject q = r.server.db.find("questions", "id", r.param("question_id"));
			if (q == null)
				return NiceServer.fail(200001, "问题不存在");
			JSONObject asker = asker(r, q);
			JSONObject o = new JSONObject(true);
			o.put("answer", q.getString("answer"));
			o.put("answer_time", q.getString("answer_time"));
			o.put("digg_num", SocialApi.diggs(r.server.db, "6", q.getString("id")));
			o.put("head_pic", asker.getString("head_pic"));
			o.put("nickname", asker.getString("nickname"));
			o.put("ask_time", q.getString("ask_time"));
			o.put("question", q.getString("question"));
			o.put("comment", comments(r, "10", q.getString("id")));
			return NiceServer.ok(o);
		});
		server.route("yes/subQuestion", r -> {
			if (r.user() == null)
				return NiceServer.fail(300100, "请先登录");
			if (r.param("title").trim().isEmpty() || r.param("question").trim().isEmpty())
				return NiceServer.fail(300101, "标题和内容不能为空");
			JSONObject q = new JSONObject(true);
			q.put("uid", r.param("uid"));
			q.put("type", r.param("type"));
			q.put("title", r.param("title"));
			q.put("question", r.param("question"));
			q.put("ask_time", now());
			q.put("answer", "");
			q.put("answer_time", "");
			// feedback (type 9) is kept apart from the Q&A's questions
			r.server.db.add("9".equals(r.param("type")) ? "feedback" : "questions", q);
			return NiceServer.ok("提问成功，请等待专家回答");
		});
		server.route("newsApp/moodList", r -> NiceServer.ok(moodFeed(r)));
		server.route("yes/getMyQuestionLists", r -> {
			if (r.user() == null)
				return NiceServer.fail(300100, "请先登录");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : page(newestFirst(r.server.db.all("questions", "uid", r.param("uid"))), r.intParam("limit", 1))) {
				JSONObject o = new JSONObject(true);
				o.put("question_id", q.getString("id"));
				o.put("title", q.getString("title"));
				o.put("status", status(q));
				o.put("time", q.getString("ask_time"));
				rows.add(o);
			}
			if (rows.isEmpty())
				return NiceServer.fail(200001, r.intParam("limit", 1) > 1 ? "没有更多提问了" : "暂无提问");
			return NiceServer.ok(rows);
		});
	}

	static List<JSONObject> moodFeed(NiceServer.Request r) {
		List<JSONObject> moods = newestFirst(r.server.db.table("moods"));
		if ("0".equals(r.param("type")))
			Collections.sort(moods, (a, b) -> SocialApi.diggs(r.server.db, "5", b.getString("id"))
					- SocialApi.diggs(r.server.db, "5", a.getString("id")));
		return SocialApi.moodRows(r.server.db, SocialApi.page(moods, r.intParam("page", 1)), r.param("uid"));
	}

	/** Rows added later (higher id) first. */
	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		Collections.sort(sorted, (a, b) -> b.getIntValue("id") - a.getIntValue("id"));
		return sorted;
	}

	static List<JSONObject> articles(NiceServer.Request r, List<JSONObject> page) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : page)
			rows.add(article(r, a));
		return rows;
	}

	static JSONObject article(NiceServer.Request r, JSONObject a) {
		String id = a.getString("id");
		JSONObject o = new JSONObject(true);
		o.put("news_id", id);
		o.put("title", a.getString("title"));
		o.put("summary", a.getString("summary"));
		o.put("time", a.getString("time"));
		o.put("view_num", a.getIntValue("view_num"));
		o.put("digg_num", SocialApi.diggs(r.server.db, "1", id));
		o.put("comment_num", SocialApi.comments(r.server.db, "1", id).size());
		o.put("digg_status", SocialApi.liked(r.server.db, "1", id, r.param("uid")) ? 1 : 0);
		return o;
	}

	/** The comments on an item, each with its writer and its likes (type 6). */
	static List<JSONObject> comments(NiceServer.Request r, String type, String itemId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : SocialApi.comments(r.server.db, type, itemId)) {
			JSONObject writer = r.server.db.user(c.getString("uid"));
			JSONObject o = new JSONObject(true);
			o.put("comment_id", c.getString("id"));
			o.put("item_id", itemId);
			o.put("user_id", c.getString("uid"));
			o.put("nickname", writer == null ? "" : writer.getString("nickname"));
			o.put("head_pic", writer == null ? "" : writer.getString("head_pic"));
			o.put("content", c.getString("content"));
			o.put("time", c.getString("time"));
			o.put("digg_num", SocialApi.diggs(r.server.db, "6", c.getString("id")));
			o.put("digg_status", SocialApi.liked(r.server.db, "6", c.getString("id"), r.param("uid")) ? 1 : 0);
			rows.add(o);
		}
		return rows;
	}

	static JSONObject asker(NiceServer.Request r, JSONObject q) {
		JSONObject u = r.server.db.user(q.getString("uid"));
		if (u == null) {
			u = new JSONObject();
			u.put("nickname", "");
			u.put("head_pic", "");
		}
		return u;
	}

	static String status(JSONObject q) {
		return q.getString("answer").isEmpty() ? "未回答" : "已回答";
	}

	/** The caller commented on the question. */
	static boolean tookPart(NiceServer.Request r, JSONObject q) {
		for (JSONObject c : SocialApi.comments(r.server.db, "10", q.getString("id")))
			if (c.getString("uid").equals(r.param("uid")))
				return true;
		return false;
	}
}
