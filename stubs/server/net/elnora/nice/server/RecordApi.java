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
			double weight = r.d("weight");
			if (weight < 30 || weight > 200)
				return NiceServer.fail(300000, "体重范围在30-200之间有效!");
			String date = date(r.p("date"));
			JSONObject record = r.server.db.find("weights", "key", r.p("uid") + "/" + date);
			if (record == null) {
				record = new JSONObject();
				record.put("key", r.p("uid") + "/" + date);
				record.put("uid", r.p("uid"));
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
