// Part of the stand-in for the app's backend (see NiceServer), which cannot be had.
package net.elnora.nice.server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONObject;

/**
 * Records of weight, food and sport, and the daily history computed from them. Each record holds
 * "uid", "date" (yyyy-MM-dd) and, for food and sport, the "heat" in kcal.
 */
class RecordApi {

	static void register(NiceServer server) {
		server.route("yes/recordWeight", r -> {
			if (r.user() == null)
				return NiceServer.fail(300000, "请先登录");
			double weight = r.doubleParam("weight");
			if (weight < 30 || weight > 200)
				return NiceServer.fail(300000, "体重范围在30-200之间有效!");
			String date = date(r.param("date"));
			JSONObject record = r.server.db.find("weights", "key", r.param("uid") + "/" + date);
			if (record == null) {
				record = new JSONObject();
				record.put("key", r.param("uid") + "/" + date);
				record.put("uid", r.param("uid"));
				record.put("date", date);
				r.server.db.add("weights", record);
			}
			record.put("weight", weight);
			return NiceServer.ok("记录成功");
		});
		server.route("yes/getRecordLists", r -> {
			JSONObject user = r.user();
			if (user == null)
				return NiceServer.fail(300000, "请先登录");
			return NiceServer.ok(history(r.server.db, user));
		});
		food(server);
		sport(server);
	}

	/** Food search and detail (legacy paths: success is 0), food records by day and meal. */
	static void food(NiceServer server) {
		server.route("yes/yesSearchFood", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject food : page(r.server.db.table("foods"), "food_name", r.param("search"), r.intParam("limit", 1))) {
				JSONObject row = new JSONObject(true);
				row.put("food_id", food.getIntValue("food_id"));
				row.put("food_name", food.getString("food_name"));
				row.put("food_energy", food.getString("hot"));
				row.put("food_pic", food.getString("food_pic"));
				found.add(row);
			}
			return NiceServer.answer(0, found);
		});
		server.route("yes/yesGetFoodDetail", r -> {
			JSONObject food = r.server.db.find("foods", "food_id", r.param("food_id"));
			if (food == null)
				return NiceServer.fail(1, "没有找到该食物");
			JSONObject nutrition = new JSONObject(true);
			for (String key : new String[] { "df", "protein", "carbohydrate", "fat", "hot" })
				nutrition.put(key, food.getString(key));
			JSONObject detail = new JSONObject(true);
			detail.put("food_name", food.getString("food_name"));
			detail.put("food_pic", food.getString("food_pic"));
			detail.put("appraise", food.getString("appraise"));
			detail.put("nutrition", nutrition);
			return NiceServer.answer(0, detail);
		});
		// the app reads the method at the top level of the reply, beside r_e
		server.route("yes/yesMaterialsMethods", r -> {
			JSONObject food = r.server.db.find("foods", "food_id", r.param("food_id"));
			if (food == null)
				return NiceServer.fail(1, "没有找到该食物");
			JSONObject answer = NiceServer.answer(0, food.getString("food_name"));
			answer.put("menu_name", food.containsKey("method") ? food.getString("method") : "");
			return answer;
		});
		server.route("yes/recordFood", r -> {
			if (r.user() == null)
				return NiceServer.fail(300000, "请先登录");
			JSONObject food = r.server.db.find("foods", "food_id", r.param("food_id"));
			if (food == null)
				return NiceServer.fail(300000, "没有找到该食物");
			JSONObject record = new JSONObject(true);
			record.put("uid", r.param("uid"));
			record.put("date", date(r.param("date")));
			record.put("type", r.intParam("type", 0));
			record.put("food_id", food.getIntValue("food_id"));
			record.put("food_name", food.getString("food_name"));
			record.put("weight", r.intParam("weight", 0));
			record.put("heat", (float) r.doubleParam("heat"));
			r.server.db.add("foodRecords", record);
			return NiceServer.ok("记录成功");
		});
		server.route("yes/getFoodRecordLists", r -> {
			if (r.user() == null)
				return NiceServer.fail(300000, "请先登录");
			String date = date(r.param("date"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject record : r.server.db.all("foodRecords", "uid", r.param("uid")))
				if (date.equals(record.getString("date")) && record.getIntValue("type") == r.intParam("type", 0)) {
					JSONObject row = new JSONObject(true);
					row.put("record_id", record.getIntValue("id"));
					row.put("heat", record.get("heat"));
					row.put("user_id", record.getString("uid"));
					row.put("food_name", record.getString("food_name"));
					row.put("weight", record.getIntValue("weight"));
					rows.add(row);
				}
			return NiceServer.ok(rows);
		});
		// the app sends only record_id, heat and sign here
		server.route("yes/delFoodRecord", r -> delete(r, "foodRecords"));
	}

	/** Sport search, sport records by day; the burned heat is the sport's heat for the minutes done. */
	static void sport(NiceServer server) {
		server.route("yes/searchSport", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject sport : page(r.server.db.table("sports"), "sport_name", r.param("keywords"), r.intParam("limit", 1)))
				found.add(sport);
			return NiceServer.ok(found);
		});
		server.route("yes/recordSport", r -> {
			if (r.user() == null)
				return NiceServer.fail(300000, "请先登录");
			JSONObject sport = r.server.db.find("sports", "sport_id", r.param("sport_id"));
			if (sport == null)
				return NiceServer.fail(300000, "没有找到该运动");
			int minutes = r.intParam("sport_time", 0);
			JSONObject record = new JSONObject(true);
			record.put("uid", r.param("uid"));
			record.put("date", date(r.param("date")));
			record.put("sport_id", sport.getIntValue("sport_id"));
			record.put("sport_name", sport.getString("sport_name"));
			record.put("sport_time", minutes);
			record.put("heat", Math.round((float) sport.getIntValue("heat") * minutes / sport.getIntValue("time")));
			r.server.db.add("sportRecords", record);
			return NiceServer.ok("记录成功");
		});
		server.route("yes/getMySportRecordLists", r -> {
			if (r.user() == null)
				return NiceServer.fail(300000, "请先登录");
			String date = date(r.param("date"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject record : r.server.db.all("sportRecords", "uid", r.param("uid")))
				if (date.equals(record.getString("date"))) {
					JSONObject row = new JSONObject(true);
					row.put("record_id", record.getIntValue("id"));
					row.put("heat", record.getIntValue("heat"));
					row.put("sport_id", record.getIntValue("sport_id"));
					row.put("sport_name", record.getString("sport_name"));
					row.put("sport_time", record.getIntValue("sport_time"));
					rows.add(row);
				}
			return NiceServer.ok(rows);
		});
		// the app sends only record_id, heat and date here
		server.route("yes/delSportRecord", r -> delete(r, "sportRecords"));
	}

	/** One page (SocialApi.PAGE rows, pages from 1) of the rows whose name holds the keyword. */
	static List<JSONObject> page(List<JSONObject> rows, String nameKey, String keyword, int page) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows)
			if (row.getString(nameKey).contains(keyword.trim()))
				found.add(row);
		return SocialApi.page(found, page);
	}

	static Object delete(NiceServer.Request r, String table) {
		JSONObject record = r.server.db.find(table, "id", r.param("record_id"));
		if (record == null)
			return NiceServer.fail(300000, "记录不存在");
		r.server.db.table(table).remove(record);
		return NiceServer.ok("删除成功");
	}

	/** The app's "yyyy-M-d" (or "yyyy-MM-dd") as "yyyy-MM-dd". */
	static String date(String text) {
		return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
	}

	/** One row for each day with a record, newest first. */
	static List<JSONObject> history(Db db, JSONObject user) {
		String uid = user.getString("id");
		TreeSet<String> days = new TreeSet<String>();
		for (String table : new String[] { "weights", "foodRecords", "sportRecords" })
			for (JSONObject record : db.all(table, "uid", uid))
				days.add(record.getString("date"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String day : days.descendingSet()) {
			int intake = heat(db, "foodRecords", uid, day);
			int deplete = heat(db, "sportRecords", uid, day);
			JSONObject weighed = db.find("weights", "key", uid + "/" + day);
			double weight = weighed == null ? 0 : weighed.getDoubleValue("weight");
			double bmr = bmr(user, lastWeight(db, uid, day));
			JSONObject row = new JSONObject(true);
			row.put("progress_id", uid + "/" + day);
			row.put("time", String.valueOf(LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
			row.put("intake_heat", String.valueOf(intake));
			row.put("bmr", String.format(Locale.US, "%.1f", bmr));
			row.put("weight", String.format(Locale.US, "%.1f", weight));
			row.put("deplete_heat", String.valueOf(deplete));
			row.put("result", String.valueOf(Math.round(intake - bmr - deplete)));
			rows.add(row);
		}
		return rows;
	}

	static int heat(Db db, String table, String uid, String day) {
		int sum = 0;
		for (JSONObject record : db.all(table, "uid", uid))
			if (day.equals(record.getString("date")))
				sum += Math.round(record.getFloatValue("heat"));
		return sum;
	}

	/** The weight recorded on that day or the last one before it; 0 when none. */
	static double lastWeight(Db db, String uid, String day) {
		String best = null;
		double weight = 0;
		for (JSONObject record : db.all("weights", "uid", uid)) {
			String d = record.getString("date");
			if (d.compareTo(day) <= 0 && (best == null || d.compareTo(best) > 0)) {
				best = d;
				weight = record.getDoubleValue("weight");
			}
		}
		return weight;
	}

	/**
	 * Basal metabolic rate (Mifflin-St Jeor) from the weight and the profile's height, birthday and
	 * gender; a profile without them counts as a woman of 160 cm and 25 years. 0 without a weight.
	 */
	static double bmr(JSONObject user, double weight) {
		if (weight <= 0)
			return 0;
		double height = user.getDoubleValue("height") > 0 ? user.getDoubleValue("height") : 160;
		int age = 25;
		String birthday = user.getString("birthday");
		if (birthday != null && birthday.length() >= 4 && birthday.substring(0, 4).matches("\\d{4}"))
			age = LocalDate.now().getYear() - Integer.parseInt(birthday.substring(0, 4));
		return 10 * weight + 6.25 * height - 5 * age + ("男".equals(user.getString("gender")) ? 5 : -161);
	}
}
