// Part of the stand-in for the app's backend (see NiceServer), which cannot be had.
package net.elnora.nice.server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONObject;

/**
 * Gift store, K coins and points, and the weight-loss PK. A user's K coins are the "coin" field and
 * the points the "integral" field of the users table (0 when absent). The store answers
 * {"code":999,"data":…}. A PK is scored once per pair and day from both users' records and is kept
 * in the table "pks"; a win earns the challenger 100 points, a draw 50.
 */
class StoreApi {

	/** PKs a user may start in one day. */
	static final int PKS_A_DAY = 10;
	/** Points for one K coin. */
	static final int POINTS_A_COIN = 10;

	static void register(NiceServer server) {
		server.route("yes/getGoodsList", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject goods : r.server.db.table("goods")) {
				JSONObject row = new JSONObject(true);
				for (String key : new String[] { "goods_id", "goods_name", "shop_price", "thumb" })
					row.put(key, goods.getString(key));
				list.add(row);
			}
			return store(999, list);
		});
		server.route("yes/getGoods", r -> {
			JSONObject goods = r.server.db.find("goods", "goods_id", r.param("goods_id"));
			if (goods == null)
				return store(40000, "该礼品不存在");
			JSONObject data = new JSONObject(true);
			for (String key : goods.keySet())
				data.put(key, goods.getString(key));
			return store(999, data);
		});
		server.route("yes/deductKB", r -> {
			JSONObject user = r.user();
			if (user == null)
				return store(20000, "请先登录");
			JSONObject goods = r.server.db.find("goods", "goods_id", r.param("goods_id"));
			if (goods == null)
				return store(40000, "该礼品不存在");
			// the price is the gift's own, whatever amount the app sends as KB
			int price = goods.getIntValue("shop_price");
			synchronized (r.server.db) {
				if (user.getIntValue("coin") < price)
					return store(30000, "亲，您的K币不足！");
				user.put("coin", user.getIntValue("coin") - price);
				goods.put("attr_popularity", String.valueOf(goods.getIntValue("attr_popularity") + 1));
			}
			JSONObject exchange = new JSONObject(true);
			exchange.put("uid", user.getString("id"));
			exchange.put("goods_id", goods.getString("goods_id"));
			exchange.put("coin", price);
			exchange.put("date", LocalDate.now().toString());
			r.server.db.add("exchanges", exchange);
			JSONObject answer = store(999, "兑换成功");
			answer.put("thumb", goods.getString("thumb"));
			return answer;
		});
		server.route("yes/exchangeK", r -> {
			JSONObject user = r.user();
			if (user == null)
				return NiceServer.fail(300000, "请先登录");
			int points = r.intParam("coin", 0);
			if (points <= 0 || points % POINTS_A_COIN != 0)
				return NiceServer.fail(300000, "请输入" + POINTS_A_COIN + "的整数倍积分");
			synchronized (r.server.db) {
				if (user.getIntValue("integral") < points)
					return NiceServer.fail(300000, "亲，您的积分不足！");
				user.put("integral", user.getIntValue("integral") - points);
				user.put("coin", user.getIntValue("coin") + points / POINTS_A_COIN);
			}
			return NiceServer.ok("兑换成功，获得" + points / POINTS_A_COIN + "个K币");
		});
		server.route("yes/getBasicInfo", r -> {
			JSONObject user = r.user();
			if (user == null)
				return NiceServer.fail(300000, "请先登录");
			Figures mine = new Figures(r.server.db, user);
			JSONObject content = new JSONObject(true);
			content.put("origin_weight", mine.originWeight());
			content.put("current_weight", mine.currentWeight());
			content.put("lose_weight_days", String.valueOf(mine.loseWeightDays));
			content.put("record_sport_days", String.valueOf(mine.sportDays.size()));
			content.put("deplete_heat", String.valueOf(Math.round(mine.depleteEff())));
			content.put("intake_heat", String.valueOf(Math.round(mine.intakeEff())));
			content.put("food_weight", String.valueOf(mine.foodWeight()));
			content.put("hipstersInfo", hipsters(r.server.db, user));
			return NiceServer.answer(pksToday(r.server.db, user).size() >= PKS_A_DAY ? 700000 : 200000, content);
		});
		server.route("yes/getPKResult", r -> {
			JSONObject user = r.user();
			if (user == null)
				return NiceServer.fail(300000, "请先登录");
			JSONObject other = r.server.db.user(r.param("pk_id"));
			if (other == null || other == user)
				return NiceServer.fail(300000, "PK对手不存在");
			synchronized (r.server.db) {
				List<JSONObject> today = pksToday(r.server.db, user);
				for (JSONObject pk : today)
					if (other.getString("id").equals(pk.getString("pk_id")))
						return NiceServer.ok(pk.getJSONObject("result"));
				if (today.size() >= PKS_A_DAY)
					return NiceServer.fail(700000, "亲,一天只能PK十次哦！");
				Figures mine = new Figures(r.server.db, user);
				Figures theirs = new Figures(r.server.db, other);
				int result = mine.score() > theirs.score() ? 1 : mine.score() < theirs.score() ? 0 : 2;
				JSONObject content = new JSONObject(true);
				content.put("final_result", result);
				content.put("uidInfo", info(user, mine));
				JSONObject pkInfo = info(other, theirs);
				pkInfo.put("record_food_days", String.valueOf(theirs.foodDays.size()));
				pkInfo.put("record_weight_days", String.valueOf(theirs.weightDays.size()));
				pkInfo.put("uid", other.getString("id"));
				content.put("pkInfo", pkInfo);
				user.put("integral", user.getIntValue("integral") + (result == 1 ? 100 : result == 2 ? 50 : 0));
				JSONObject pk = new JSONObject(true);
				pk.put("uid", user.getString("id"));
				pk.put("pk_id", other.getString("id"));
				pk.put("date", LocalDate.now().toString());
				pk.put("result", content);
				r.server.db.add("pks", pk);
				return NiceServer.ok(content);
			}
		});
	}

	static JSONObject store(int code, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("data", data);
		return o;
	}

	static List<JSONObject> pksToday(Db db, JSONObject user) {
		List<JSONObject> today = new ArrayList<JSONObject>();
		for (JSONObject pk : db.all("pks", "uid", user.getString("id")))
			if (LocalDate.now().toString().equals(pk.getString("date")))
				today.add(pk);
		return today;
	}

	/** Every other user with records, the most days of records first. */
	static List<JSONObject> hipsters(Db db, JSONObject user) {
		List<JSONObject> fought = pksToday(db, user);
		List<JSONObject> users;
		synchronized (db) {
			users = new ArrayList<JSONObject>(db.table("users"));
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject other : users) {
			if (other == user)
				continue;
			int days = new Figures(db, other).days.size();
			if (days == 0)
				continue;
			boolean done = false;
			for (JSONObject pk : fought)
				done |= other.getString("id").equals(pk.getString("pk_id"));
			JSONObject row = new JSONObject(true);
			row.put("pk_id", other.getString("id"));
			row.put("count", String.valueOf(days));
			row.put("memlevel", "Lv" + (1 + days / 5));
			row.put("nickname", other.getString("nickname"));
			row.put("head_pic", other.getString("head_pic"));
			row.put("pk_status", done ? 1 : 0);
			list.add(row);
		}
		Collections.sort(list, (a, b) -> b.getIntValue("count") - a.getIntValue("count"));
		return list;
	}

	/** One user's column of the PK result. */
	static JSONObject info(JSONObject user, Figures f) {
		JSONObject o = new JSONObject(true);
		o.put("origin_weight", f.originWeight());
		o.put("current_weight", f.currentWeight());
		o.put("lose_weight_days", String.valueOf(f.loseWeightDays));
		o.put("record_sport_days", String.valueOf(f.sportDays.size()));
		o.put("deplete_heat", String.valueOf(Math.round(f.deplete)));
		o.put("intake_heat", String.valueOf(Math.round(f.intake)));
		o.put("food_weight", String.valueOf(f.foodWeight()));
		o.put("intake_heat_eff", round(f.intakeEff()));
		o.put("deplete_heat_eff", round(f.depleteEff()));
		o.put("lose_weight_eff", round(f.loseWeightEff()));
		o.put("nickname", user.getString("nickname"));
		o.put("score", String.valueOf(f.score()));
		o.put("head_pic", user.getString("head_pic"));
		return o;
	}

	static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	/** What a user's records add up to. */
	static class Figures {
		final TreeMap<String, Double> weights = new TreeMap<String, Double>();
		final TreeSet<String> days = new TreeSet<String>();
		final TreeSet<String> weightDays = new TreeSet<String>();
		final TreeSet<String> foodDays = new TreeSet<String>();
		final TreeSet<String> sportDays = new TreeSet<String>();
		double intake, deplete;
		int grams;
		/** Days whose intake stayed below the burn (the history's "亏空"). */
		int loseWeightDays;

		Figures(Db db, JSONObject user) {
			String uid = user.getString("id");
			for (JSONObject w : db.all("weights", "uid", uid)) {
				weights.put(w.getString("date"), w.getDoubleValue("weight"));
				weightDays.add(w.getString("date"));
			}
			for (JSONObject food : db.all("foodRecords", "uid", uid)) {
				foodDays.add(food.getString("date"));
				intake += food.getDoubleValue("heat");
				grams += food.getIntValue("weight");
			}
			for (JSONObject sport : db.all("sportRecords", "uid", uid)) {
				sportDays.add(sport.getString("date"));
				deplete += sport.getDoubleValue("heat");
			}
			days.addAll(weightDays);
			days.addAll(foodDays);
			days.addAll(sportDays);
			for (JSONObject row : RecordApi.history(db, user))
				if (row.getIntValue("result") < 0)
					loseWeightDays++;
		}

		String originWeight() {
			return weights.isEmpty() ? "0" : String.format(Locale.US, "%.1f", weights.firstEntry().getValue());
		}

		String currentWeight() {
			return weights.isEmpty() ? "0" : String.format(Locale.US, "%.1f", weights.lastEntry().getValue());
		}

		double intakeEff() {
			return foodDays.isEmpty() ? 0 : intake / foodDays.size();
		}

		double depleteEff() {
			return sportDays.isEmpty() ? 0 : deplete / sportDays.size();
		}

		int foodWeight() {
			return foodDays.isEmpty() ? 0 : Math.round((float) grams / foodDays.size());
		}

		/** Kilograms lost from the first weight to the last. */
		double lost() {
			return weights.isEmpty() ? 0 : weights.firstEntry().getValue() - weights.lastEntry().getValue();
		}

		/** Jin (half kilograms) lost a day between the first weight and the last. */
		double loseWeightEff() {
			if (weights.size() < 2)
				return 0;
			long span = ChronoUnit.DAYS.between(LocalDate.parse(weights.firstKey()), LocalDate.parse(weights.lastKey()));
			return lost() * 2 / span;
		}

		/**
		 * 10 for each day of deficit, 5 for each day of sport, 2 for each day of food and of weight
		 * records, and 10 for each kilogram lost.
		 */
		int score() {
			return 10 * loseWeightDays + 5 * sportDays.size() + 2 * foodDays.size() + 2 * weightDays.size()
					+ (int) Math.round(10 * Math.max(0, lost()));
		}
	}
}
