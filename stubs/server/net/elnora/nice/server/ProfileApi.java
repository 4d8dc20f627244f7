// Part of the stand-in for the app's backend (see NiceServer), which cannot be had.
package net.elnora.nice.server;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

/** The profile, its fields, the head picture, the password, feedback and invitations. */
class ProfileApi {

	/** The profile fields that the edit screens change, by the names getSpaceInfo gives them. */
	static final String[] FIELDS = { "nickname", "declaration", "telephone", "gender", "area", "birthday",
			"height", "weight", "user_time" };

	static void register(NiceServer server) {
		// these three yes/yes… paths answer 0 on success, as their screens check
		server.route("yes/yesUpdateUserInfo", r -> {
			JSONObject user = r.user();
			if (user == null)
				return NiceServer.fail(300000, "请先登录");
			int changed = 0;
			for (String field : FIELDS)
				if (r.params.containsKey(field)) {
					if (r.param(field).trim().isEmpty())
						return NiceServer.fail(300000, "内容不能为空");
					user.put(field, r.param(field).trim());
					changed++;
				}
			return changed == 0 ? NiceServer.fail(300000, "没有要修改的内容") : NiceServer.answer(0, "修改成功");
		});
		server.route("yes/yesUploadUserImg", r -> {
			JSONObject user = r.user();
			byte[] picture = r.files.get("pic_file");
			if (user == null)
				return NiceServer.fail(300000, "请先登录");
			if (picture == null || picture.length == 0)
				return NiceServer.fail(300000, "请选择图片");
			user.put("head_pic", r.server.db.upload(r.server.host(), picture));
			return NiceServer.answer(0, user.getString("head_pic"));
		});
		server.route("yes/yesChangePwd", r -> {
			JSONObject user = r.user();
			if (user == null)
				return NiceServer.fail(300000, "请先登录");
			if (!user.getString("pwd").equals(r.param("pwd")))
				return NiceServer.fail(300003, "原密码错误");
			if (r.param("new_pwd").isEmpty())
				return NiceServer.fail(300000, "新密码不能为空");
			user.put("pwd", r.param("new_pwd"));
			return NiceServer.answer(0, "密码修改成功");
		});
		server.route("yes/subInviterAccount", r -> {
			JSONObject user = r.user();
			if (user == null)
				return NiceServer.fail(300000, "请先登录");
			JSONObject inviter = r.server.db.find("users", "name", r.param("inviter_name").trim());
			if (inviter == null)
				return NiceServer.fail(300004, "邀请人帐号不存在");
			if (inviter == user)
				return NiceServer.fail(300005, "不能填写自己的帐号");
			if (r.server.db.find("invitations", "uid", user.getString("id")) != null)
				return NiceServer.fail(300006, "你已经提交过邀请人了");
			JSONObject invitation = new JSONObject(true);
			invitation.put("uid", user.getString("id"));
			invitation.put("inviter", inviter.getString("id"));
			r.server.db.add("invitations", invitation);
			return NiceServer.ok("提交成功");
		});
		// the invite page: how a friend names the user as inviter
		server.route("yes/invite", r -> "邀请好友一起瘦：好友下载 Nice 注册后，在“填写邀请人”里填上你的手机号。");
		// the newest release in the seed's "appVersions"
		server.route("yes/getVersionDownload", r -> {
			List<JSONObject> versions = r.server.db.table("appVersions");
			JSONObject latest = versions.get(versions.size() - 1);
			JSONObject answer = new JSONObject(true);
			answer.put("code", "999");
			answer.put("version", latest.getString("version"));
			answer.put("download", r.server.host() + latest.getString("download"));
			return answer;
		});
	}
}
