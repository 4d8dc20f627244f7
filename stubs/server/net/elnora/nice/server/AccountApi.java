// Part of the stand-in for the app's backend (see NiceServer), which cannot be had.
package net.elnora.nice.server;

import com.alibaba.fastjson.JSONObject;

/** Accounts: register and log in with a phone number and a password; the sign-up survey. */
class AccountApi {

	static void register(NiceServer server) {
		server.route("NewsApp/newAppRegister", r -> {
			String name = r.param("name").trim();
			if (name.isEmpty() || r.param("pwd").isEmpty())
				return NiceServer.fail(300000, "请输入手机号和密码");
			if (r.server.db.find("users", "name", name) != null)
				return NiceServer.fail(300001, "该手机号已注册");
			JSONObject user = new JSONObject(true);
			user.put("name", name);
			user.put("pwd", r.param("pwd"));
			user.put("nickname", name);
			user.put("telephone", name);
			user.put("head_pic", r.server.host() + "img/head.png");
			r.server.db.add("users", user);
			return NiceServer.ok("注册成功");
		});
		server.route("yes/yesLogin", r -> {
			JSONObject user = r.server.db.find("users", "name", r.param("name").trim());
			if (user == null || !user.getString("pwd").equals(r.param("pwd")))
				return NiceServer.fail(300002, "用户名或密码错误");
			JSONObject content = new JSONObject(true);
			content.put("uid", user.getString("id"));
			content.put("nickname", user.getString("nickname"));
			content.put("head_pic", user.getString("head_pic"));
			return NiceServer.ok(content);
		});
		server.route("yes/yesWJ", r -> {
			if (r.user() == null)
				return NiceServer.answer(300000, "请先登录");
			JSONObject survey = new JSONObject(true);
			survey.putAll(r.params);
			survey.remove("sign");
			r.server.db.add("surveys", survey);
			return NiceServer.answer(0, "提交成功，谢谢参与调查");
		});
	}
}
