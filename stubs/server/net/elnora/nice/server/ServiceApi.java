// Part of the stand-in for the app's backend (see NiceServer), which cannot be had.
package net.elnora.nice.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/**
 * The YES coaching service: prices, orders, status and plan pages. Plans and prices are the seed's
 * "services" ({goods_id, name, shop_price}). Orders are the table "orders" ({uid, num, order_sn,
 * service_type, name, money, date, state}; state 0 cancelled, 1 unpaid, 2 paid, 3 refunded, 4
 * void). Billing is not rebuilt: the pay address is a page of this server that says the order is
 * unpaid, and nothing here marks an order paid. A paid order's coaching is the table "courses"
 * ({num, plan_at, start, end}, "yyyy-MM-dd HH:mm:ss"), which nothing in the app creates either.
 */
class ServiceApi {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register(NiceServer server) {
		server.route("yes/getGoodsInfo", r -> {
			List<JSONObject> goods = new ArrayList<JSONObject>();
			for (JSONObject service : r.server.db.table("services")) {
				JSONObject g = new JSONObject(true);
				g.put("goods_id", service.getString("goods_id"));
				g.put("shop_price", service.getString("shop_price"));
				goods.add(g);
			}
			return NiceServer.ok(goods);
		});
		server.route("yes/yesOrderDetailList", r -> {
			if (r.user() == null)
				return NiceServer.fail(300000, "请先登录");
			List<JSONObject> orders = orders(r.server.db, r.param("uid"));
			if (orders.isEmpty())
				return NiceServer.fail(400000, "你还没有订单");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject order : orders) {
				JSONObject o = new JSONObject(true);
				for (String key : new String[] { "num", "order_sn", "money", "date", "name", "state" })
					o.put(key, order.getString(key));
				list.add(o);
			}
			return NiceServer.answer(0, list);
		});
		server.route("yes/yesPay", r -> {
			if (r.user() == null)
				return NiceServer.fail(300000, "请先登录");
			JSONObject service = r.server.db.find("services", "goods_id", r.param("service_type"));
			if (service == null)
				return NiceServer.fail(300000, "没有这项服务");
			LocalDateTime now = LocalDateTime.now();
			JSONObject order = new JSONObject(true);
			order.put("uid", r.param("uid"));
			order.put("service_type", service.getString("goods_id"));
			order.put("name", service.getString("name"));
			order.put("money", service.getString("shop_price"));
			order.put("date", now.format(TIME));
			order.put("state", "1");
			r.server.db.add("orders", order);
			order.put("num", order.getString("id"));
			order.put("order_sn", "YES" + now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + order.getString("id"));
			return NiceServer.answer(0, payPage(r, order));
		});
		server.route("yes/yesOrderPay", r -> {
			JSONObject order = order(r);
			if (order == null)
				return NiceServer.fail(300000, "订单不存在");
			if (!"1".equals(order.getString("state")))
				return NiceServer.fail(300000, "该订单不能支付");
			return NiceServer.answer(0, payPage(r, order));
		});
		server.route("yes/yesOrderCancel", r -> {
			JSONObject order = order(r);
			if (order == null)
				return NiceServer.fail(300000, "订单不存在");
			if (!"1".equals(order.getString("state")))
				return NiceServer.fail(300000, "该订单不能取消");
			order.put("state", "0");
			return NiceServer.answer(0, "订单已取消");
		});
		server.route("yes/payPage", r -> {
			JSONObject order = r.server.db.find("orders", "num", r.param("num"));
			if (order == null)
				return "订单不存在";
			return "订单 " + order.getString("order_sn") + "（" + order.getString("name") + "，￥" + order.getString("money")
					+ "）" + ("1".equals(order.getString("state")) ? "未支付：这里不提供在线支付。" : "不是未付款状态。");
		});
		server.route("yes/getServiceStatus", r -> {
			if (r.user() == null)
				return NiceServer.fail(300000, "请先登录");
			JSONObject answer = NiceServer.ok(7);
			answer.put("r_time", "");
			JSONObject order = current(r.server.db, r.param("uid"));
			if (order != null && "1".equals(order.getString("state"))) {
				answer.put("r_c", 1);
			} else if (order != null) {
				JSONObject course = r.server.db.find("courses", "num", order.getString("num"));
				String now = LocalDateTime.now().format(TIME);
				if (course == null) {
					answer.put("r_c", 2);
				} else if (now.compareTo(course.getString("plan_at")) < 0) {
					answer.put("r_c", 3);
					LocalDateTime planAt = LocalDateTime.parse(course.getString("plan_at"), TIME);
					answer.put("r_time", planAt.format(DateTimeFormatter.ofPattern("M月d日")));
				} else if (now.compareTo(course.getString("start")) < 0) {
					answer.put("r_c", 4);
				} else if (now.compareTo(course.getString("end")) < 0) {
					answer.put("r_c", 5);
				} else {
					answer.put("r_c", 6);
				}
			}
			return answer;
		});
		server.route("yes/getEvaluation", r -> {
			int type = r.intParam("type", 0);
			if (type < 1 || type > 3)
				return NiceServer.fail(300000, "没有这种评测页");
			JSONObject order = current(r.server.db, r.param("uid"));
			if (order == null || r.server.db.find("courses", "num", order.getString("num")) == null)
				return NiceServer.fail(300000, "你还没有减肥方案");
			JSONObject link = new JSONObject(true);
			link.put("link", r.server.host() + "yes/evaluationPage?num=" + order.getString("num") + "&type=" + type);
			return NiceServer.ok(link);
		});
		server.route("yes/evaluationPage", r -> {
			JSONObject order = r.server.db.find("orders", "num", r.param("num"));
			JSONObject course = r.server.db.find("courses", "num", r.param("num"));
			if (order == null || course == null)
				return "没有这个方案";
			String title = new String[] { "评测方案", "评测报告", "评测依据" }[Math.max(1, Math.min(3, r.intParam("type", 1))) - 1];
			return title + "：" + order.getString("name") + "，" + course.getString("start") + " 至 " + course.getString("end");
		});
	}

	/** The user's orders, newest first. */
	static List<JSONObject> orders(Db db, String uid) {
		List<JSONObject> orders = new ArrayList<JSONObject>(db.all("orders", "uid", uid));
		Collections.reverse(orders);
		orders.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
		return orders;
	}

	/** The order that decides the status: the newest one that is unpaid or paid. */
	static JSONObject current(Db db, String uid) {
		for (JSONObject order : orders(db, uid))
			if ("1".equals(order.getString("state")) || "2".equals(order.getString("state")))
				return order;
		return null;
	}

	/** The calling user's order "num", or null. */
	static JSONObject order(NiceServer.Request r) {
		JSONObject order = r.server.db.find("orders", "num", r.param("num"));
		return order != null && order.getString("uid").equals(r.param("uid")) ? order : null;
	}

	/** Records the device that asks to pay and gives the pay page's address. */
	static String payPage(NiceServer.Request r, JSONObject order) {
		order.put("imei", r.param("imei"));
		order.put("userua", r.param("userua"));
		return r.server.host() + "yes/payPage?num=" + order.getString("num");
	}
}
