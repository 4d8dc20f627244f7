package net.elnora.nice.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/**
 * Friends and fans, users' spaces, moods, comments and likes.
 * Comments and likes of every kind are generic rows: "comments" {type, item_id, uid, content,
 * time} and "diggs" {type, item_id, uid}. The type is the app's: comments 1 article, 8 mood,
 * 10 question; likes 1 article, 5 mood, 6 comment (also answers).
 */
class SocialApi {

	static void register(NiceServer server) {
		server.route("yes/addComment", r -> {
			if (r.user() == null)
				return NiceServer.fail(300100, "请先登录");
			String content = r.p("content").trim();
			if (content.isEmpty())
				return NiceServer.fail(300101, "评论内容不能为空");
			JSONObject comment = new JSONObject(true);
			comment.put("type", r.p("type"));
			comment.put("item_id", r.p("item_id"));
			comment.put("uid", r.p("uid"));
			comment.put("content", content);
			comment.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			r.server.db.add("comments", comment);
			return NiceServer.ok("评论成功");
		});
		server.route("yes/digg", r -> {
			if (r.user() == null)
				return NiceServer.fail(300100, "请先登录");
			if (liked(r.server.db, r.p("type"), r.p("item_id"), r.p("uid")))
				return NiceServer.fail(300102, "你已经赞过了");
			JSONObject digg = new JSONObject(true);
			digg.put("type", r.p("type"));
			digg.put("item_id", r.p("item_id"));
			digg.put("uid", r.p("uid"));
			r.server.db.add("diggs", digg);
			return NiceServer.ok("点赞成功");
		});
	}

	/** Whether uid has liked the item of that type. */
	static boolean liked(Db db, String type, String itemId, String uid) {
		for (JSONObject d : db.all("diggs", "item_id", itemId))
			if (type.equals(d.getString("type")) && uid.equals(d.getString("uid")))
				return true;
		return false;
	}

	/** How many likes the item of that type has. */
	static int diggs(Db db, String type, String itemId) {
		int n = 0;
		for (JSONObject d : db.all("diggs", "item_id", itemId))
			if (type.equals(d.getString("type")))
				n++;
		return n;
	}

	/** The comments on the item of that type, oldest first. */
	static List<JSONObject> comments(Db db, String type, String itemId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : db.all("comments", "item_id", itemId))
			if (type.equals(c.getString("type")))
				found.add(c);
		return found;
	}
}
