// Part of the stand-in for the app's backend (see NiceServer), which cannot be had.
package net.elnora.nice.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/**
 * Friends and fans, users' spaces, moods, comments and likes.
 * Tables: "follows" {uid, follow_id} (uid follows follow_id), "moods" {uid, content, time,
 * small_pic, big_pic, type}; users may carry "declaration", "coor_x"/"coor_y" (their last known
 * place), "coin", "integral" and "task_num".
 * Comments and likes of every kind are generic rows: "comments" {type, item_id, uid, content,
 * time} and "diggs" {type, item_id, uid}. The type is the app's: comments 1 article, 8 mood,
 * 10 question; likes 1 article, 5 mood, 6 comment (also answers).
 */
class SocialApi {

	static final int PAGE = 10;

	static void register(NiceServer server) {
		server.route("NewsApp/getSpaceInfo", r -> {
			JSONObject user = r.user();
			if (user == null)
				return NiceServer.fail(300200, "用户不存在");
			Db db = r.server.db;
			JSONObject info = new JSONObject(true);
			info.put("task_num", user.getIntValue("task_num"));
			info.put("coin", text(user, "coin", "0"));
			info.put("head_pic", text(user, "head_pic", ""));
			info.put("declaration", text(user, "declaration", ""));
			info.put("gender", text(user, "gender", ""));
			info.put("birthday", text(user, "birthday", ""));
			info.put("telephone", text(user, "telephone", ""));
			info.put("height", text(user, "height", ""));
			info.put("weight", text(user, "weight", ""));
			info.put("nickname", text(user, "nickname", ""));
			info.put("mood_num", String.valueOf(db.all("moods", "uid", user.getString("id")).size()));
			info.put("realtion_num", String.valueOf(db.all("follows", "uid", user.getString("id")).size()));
			info.put("fans_num", String.valueOf(db.all("follows", "follow_id", user.getString("id")).size()));
			info.put("integral", text(user, "integral", "0"));
			info.put("area", text(user, "area", ""));
			info.put("user_time", text(user, "user_time", ""));
			return NiceServer.ok(info);
		});
		server.route("yes/yesSendMood", r -> {
			if (r.user() == null)
				return NiceServer.fail(300100, "请先登录");
			String content = r.param("content").trim();
			if (content.isEmpty())
				return NiceServer.fail(300201, "说点什么吧");
			JSONObject mood = new JSONObject(true);
			mood.put("uid", r.param("uid"));
			mood.put("content", content);
			mood.put("time", now());
			mood.put("small_pic", "");
			mood.put("big_pic", "");
			mood.put("type", "0");
			r.server.db.add("moods", mood);
			return NiceServer.ok("发表成功");
		});
		// A user's own moods, newest first (a user's space and the own room).
		server.route("yes/yesMyIndex", r -> {
			List<JSONObject> moods = new ArrayList<JSONObject>(r.server.db.all("moods", "uid", r.param("uid")));
			Collections.reverse(moods);
			List<JSONObject> page = moodRows(r.server.db, page(moods, r.intParam("page", 1)), r.param("uid"));
			if (page.isEmpty() && r.intParam("page", 1) == 1)
				return NiceServer.fail(300202, "还没有发表过心情");
			return NiceServer.answer(0, page);
		});
		// The friend room: the user's moods and those of the people the user follows, newest first.
		server.route("newsApp/getFriendDetail", r -> {
			if (r.user() == null)
				return NiceServer.fail(300100, "请先登录");
			List<String> uids = new ArrayList<String>();
			uids.add(r.param("uid"));
			for (JSONObject f : r.server.db.all("follows", "uid", r.param("uid")))
				uids.add(f.getString("follow_id"));
			List<JSONObject> moods = new ArrayList<JSONObject>();
			for (JSONObject m : r.server.db.table("moods"))
				if (uids.contains(m.getString("uid")))
					moods.add(m);
			Collections.reverse(moods);
			return NiceServer.ok(moodRows(r.server.db, page(moods, r.intParam("page", 1)), r.param("uid")));
		});
		server.route("yes/getMoodDetail", r -> {
			Db db = r.server.db;
			JSONObject mood = db.find("moods", "id", r.param("mood_id"));
			if (mood == null)
				return NiceServer.fail(300203, "该心情不存在");
			JSONObject detail = moodRow(db, mood, r.param("uid"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : comments(db, "8", mood.getString("id"))) {
				JSONObject author = db.user(c.getString("uid"));
				JSONObject row = new JSONObject(true);
				row.put("comment_id", c.getString("id"));
				row.put("content", c.getString("content"));
				row.put("head_pic", author == null ? "" : text(author, "head_pic", ""));
				row.put("item_id", c.getString("item_id"));
				row.put("nickname", author == null ? "" : text(author, "nickname", ""));
				row.put("time", c.getString("time"));
				row.put("user_id", c.getString("uid"));
				row.put("digg_status", liked(db, "6", c.getString("id"), r.param("uid")) ? 1 : 0);
				rows.add(row);
			}
			detail.put("comment", rows);
			return NiceServer.ok(detail);
		});
		server.route("NewsApp/yesOrRelation", r -> {
			JSONObject relation = new JSONObject(true);
			relation.put("is_relation", follows(r.server.db, r.param("uid"), r.param("follow_id")) ? 1 : 0);
			return NiceServer.ok(relation);
		});
		server.route("yes/yesAddDelFriend", r -> {
			Db db = r.server.db;
			String uid = r.param("uid"), friend = r.param("friend_id");
			if (r.user() == null)
				return NiceServer.fail(300100, "请先登录");
			if (db.user(friend) == null)
				return NiceServer.fail(300204, "用户不存在");
			if (uid.equals(friend))
				return NiceServer.fail(300205, "不能关注自己");
			boolean following = follows(db, uid, friend);
			if ("1".equals(r.param("add_del_friend"))) {
				if (!following)
					return NiceServer.fail(300206, "你还没有关注TA");
				synchronized (db) {
					db.table("follows").removeIf(f -> uid.equals(f.getString("uid"))
							&& friend.equals(f.getString("follow_id")));
				}
				return NiceServer.answer(0, "已取消关注");
			}
			if (following)
				return NiceServer.fail(300207, "你已经关注过TA了");
			JSONObject follow = new JSONObject(true);
			follow.put("uid", uid);
			follow.put("follow_id", friend);
			db.add("follows", follow);
			return NiceServer.answer(0, "关注成功");
		});
		// The people a user follows.
		server.route("yes/yesGetFriendList", r -> {
			Db db = r.server.db;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : page(db.all("follows", "uid", r.param("uid")), r.intParam("page", 1))) {
				JSONObject user = db.user(f.getString("follow_id"));
				JSONObject row = userRow(user);
				row.put("declaration", text(user, "declaration", ""));
				row.put("friend", true);
				rows.add(row);
			}
			if (rows.isEmpty())
				return NiceServer.fail(1, r.intParam("page", 1) == 1 ? "没有好友" : "没有更多好友了");
			return NiceServer.answer(0, rows);
		});
		// The people who follow a user, and whether the user follows them back.
		server.route("yes/getMyFunsLists", r -> {
			Db db = r.server.db;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : page(db.all("follows", "follow_id", r.param("uid")), r.intParam("limit", 1))) {
				JSONObject fan = db.user(f.getString("uid"));
				JSONObject row = new JSONObject(true);
				row.put("declaration", text(fan, "declaration", ""));
				row.put("head_pic", text(fan, "head_pic", ""));
				row.put("nickname", text(fan, "nickname", ""));
				row.put("relation_id", f.getString("id"));
				row.put("relation_status", follows(db, r.param("uid"), fan.getString("id")) ? 1 : 0);
				row.put("user_id", fan.getString("id"));
				rows.add(row);
			}
			return NiceServer.ok(rows);
		});
		// Other users with a known place, nearest to the caller's place first; in stored order for
		// a caller without a place.
		server.route("yes/getNearbyUsersLists", r -> {
			Db db = r.server.db;
			JSONObject me = r.user();
			if (me == null)
				return NiceServer.fail(300100, "请先登录");
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject u : db.table("users"))
				if (u.getString("coor_x") != null && u.getString("coor_y") != null && u != me)
					near.add(u);
			if (me.getString("coor_x") != null && me.getString("coor_y") != null)
				near.sort((a, b) -> Double.compare(distance(me, a), distance(me, b)));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject u : page(near, r.intParam("limit", 1))) {
				JSONObject row = userRow(u);
				row.put("coor_x", u.getString("coor_x"));
				row.put("coor_y", u.getString("coor_y"));
				row.put("is_relation", follows(db, me.getString("id"), u.getString("id")) ? 1 : 0);
				row.put("user_id", u.getString("id"));
				row.put("declaration", text(u, "declaration", ""));
				rows.add(row);
			}
			return NiceServer.ok(rows);
		});
		server.route("yes/yesSearchNickname", r -> {
			Db db = r.server.db;
			String word = r.param("search_content").trim();
			if (word.isEmpty())
				return NiceServer.fail(1, "搜索内容不能为空");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject u : db.table("users"))
				if (text(u, "nickname", "").contains(word) && !u.getString("id").equals(r.param("uid")))
					found.add(u);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject u : page(found, r.intParam("page", 1))) {
				JSONObject row = userRow(u);
				row.put("attention", follows(db, r.param("uid"), u.getString("id")) ? 1 : 0);
				rows.add(row);
			}
			if (rows.isEmpty() && r.intParam("page", 1) == 1)
				return NiceServer.fail(1, "没有找到相关的用户");
			return NiceServer.answer(0, rows);
		});
		server.route("yes/addComment", r -> {
			if (r.user() == null)
				return NiceServer.fail(300100, "请先登录");
			String content = r.param("content").trim();
			if (content.isEmpty())
				return NiceServer.fail(300101, "评论内容不能为空");
			JSONObject comment = new JSONObject(true);
			comment.put("type", r.param("type"));
			comment.put("item_id", r.param("item_id"));
			comment.put("uid", r.param("uid"));
			comment.put("content", content);
			comment.put("time", now());
			r.server.db.add("comments", comment);
			return NiceServer.ok("评论成功");
		});
		server.route("yes/digg", r -> {
			if (r.user() == null)
				return NiceServer.fail(300100, "请先登录");
			if (liked(r.server.db, r.param("type"), r.param("item_id"), r.param("uid")))
				return NiceServer.fail(300102, "你已经赞过了");
			JSONObject digg = new JSONObject(true);
			digg.put("type", r.param("type"));
			digg.put("item_id", r.param("item_id"));
			digg.put("uid", r.param("uid"));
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

	/** A mood as the feeds read it; digg_status tells whether viewer has liked it. */
	static JSONObject moodRow(Db db, JSONObject mood, String viewer) {
		JSONObject author = db.user(mood.getString("uid"));
		String id = mood.getString("id");
		JSONObject row = new JSONObject(true);
		row.put("uid", mood.getString("uid"));
		row.put("message_id", id);
		row.put("head_pic", author == null ? "" : text(author, "head_pic", ""));
		row.put("nickname", author == null ? "" : text(author, "nickname", ""));
		row.put("message_time", mood.getString("time"));
		row.put("message_content", mood.getString("content"));
		row.put("type", text(mood, "type", "0"));
		row.put("digg_num", diggs(db, "5", id));
		row.put("comment_num", comments(db, "8", id).size());
		row.put("big_pic", text(mood, "big_pic", ""));
		row.put("small_pic", text(mood, "small_pic", ""));
		row.put("digg_status", liked(db, "5", id, viewer) ? 1 : 0);
		return row;
	}

	static List<JSONObject> moodRows(Db db, List<JSONObject> moods, String viewer) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : moods)
			rows.add(moodRow(db, m, viewer));
		return rows;
	}

	/** Rows of one page (from 1), PAGE a page. */
	static List<JSONObject> page(List<JSONObject> rows, int page) {
		int from = Math.max(0, (page - 1) * PAGE);
		return from >= rows.size() ? new ArrayList<JSONObject>()
				: new ArrayList<JSONObject>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static boolean follows(Db db, String uid, String followId) {
		for (JSONObject f : db.all("follows", "uid", uid))
			if (followId.equals(f.getString("follow_id")))
				return true;
		return false;
	}

	private static JSONObject userRow(JSONObject user) {
		JSONObject row = new JSONObject(true);
		row.put("uid", user.getString("id"));
		row.put("nickname", text(user, "nickname", ""));
		row.put("head_pic", text(user, "head_pic", ""));
		return row;
	}

	private static double distance(JSONObject a, JSONObject b) {
		return Math.hypot(a.getDoubleValue("coor_x") - b.getDoubleValue("coor_x"),
				a.getDoubleValue("coor_y") - b.getDoubleValue("coor_y"));
	}

	private static String text(JSONObject row, String key, String otherwise) {
		String v = row.getString(key);
		return v == null ? otherwise : v;
	}
}
