package com.sylefen.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The server stand-in's calls for sign-in, registration and the schools. Accounts are the "users"
 * of the data; SMS check codes are made here and written to the log instead of being sent. A new
 * account gets a trial of TRIAL_DAYS; an account past its "trialend" can't sign in (errortype 0,
 * the app then offers its recharge screen). An account registered to a school under "review" waits
 * for a check.
 */
class AccountApi {
	static final int TRIAL_DAYS = 30;

	static void register(final StubServer server) {
		// Both the login screen (user.username) and the register form (user.phone) ask this.
		server.on("IsHavingForUser.action", r -> {
			JSONObject user = user(server, r.get("user.username") != null ? r.get("user.username") : r.get("user.phone"));
			return user == null ? "UnRegist" : user.containsKey("status") ? user.getString("status") : "ok";
		});
		server.on("GetCheckNum.action", r -> {
			String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
			codes(server).put(r.get("user.phone"), code);
			StubServer.log("SMS to " + r.get("user.phone") + " (" + r.get("type") + "): check code " + code);
			return "ok";
		});
		server.on("LoginCheckNum.action", r -> {
			JSONObject user = user(server, r.get("user.username"));
			JSONObject reply = new JSONObject();
			reply.put("logintyle", "error");
			if (user == null) {
				reply.put("errortype", 1);
				reply.put("errorstr", "此帐户不存在，请注册！");
			} else if (user.containsKey("status")) {
				reply.put("errortype", 2);
				reply.put("errorstr", "此手机号已注册，正在审核中，请等待审核！");
			} else if (!"yes".equals(r.get("nopassword")) || !r.get("checkNum").equals(codes(server).getString(r.get("user.username")))) {
				reply.put("errortype", 3);
				reply.put("errorstr", "验证码错误");
			} else if (LocalDate.parse(user.getString("trialend")).isBefore(LocalDate.now())) {
				reply.put("errortype", 0);
				reply.put("errorstr", "您的试用期已结束，请充值后继续使用");
			} else {
				codes(server).remove(r.get("user.username"));
				user.put("matchcode", String.valueOf(ThreadLocalRandom.current().nextInt(1, 1 << 20)));
				reply.put("logintyle", "ok");
				reply.put("userid", user.getString("userid"));
				reply.put("matchcode", user.getString("matchcode"));
			}
			return StubServer.encoded(reply);
		});
		server.on("QueryPersonalInfo_1", r -> {
			for (Object user : server.data.getJSONArray("users")) {
				if (((JSONObject) user).getString("userid").equals(r.get("userid"))) {
					return StubServer.encoded(UserApi.withCounts(server, (JSONObject) user));
				}
			}
			return "";
		});
		// The code stays good after a registration: the app signs in with it at once.
		server.on("SaveUserVipAndTrial.action", r -> {
			String phone = r.get("user.phone");
			JSONObject reply = new JSONObject();
			reply.put("result", "fail");
			JSONObject school = null;
			for (Object s : server.data.getJSONObject("schools").getJSONArray("list")) {
				if (((JSONObject) s).getIntValue("id") == r.getInt("schoolId", 0)) {
					school = (JSONObject) s;
				}
			}
			if (r.get("checkNum") == null || !r.get("checkNum").equals(codes(server).getString(phone))) {
				reply.put("reason", "验证码错误");
			} else if (user(server, phone) != null) {
				reply.put("reason", "此手机号已注册，请直接登录使用！");
			} else if (school == null) {
				reply.put("reason", "请选择学校");
			} else {
				JSONArray users = server.data.getJSONArray("users");
				JSONObject user = new JSONObject();
				user.put("userid", String.valueOf(users.getJSONObject(users.size() - 1).getIntValue("userid") + 1));
				user.put("phone", phone);
				user.put("name", r.get("user.name"));
				user.put("company", r.get("schoolName"));
				user.put("companyid", r.getInt("companyId", 0));
				for (String key : new String[] {"sex", "job", "department", "headurl", "email", "signatrue", "matchcode"}) {
					user.put(key, "");
				}
				user.put("lvl", "1");
				user.put("integral", 0);
				user.put("criterion", 0);
				user.put("nextcriterion", 100);
				user.put("trialend", LocalDate.now().plusDays(TRIAL_DAYS).toString());
				if (school.getBooleanValue("review")) {
					user.put("status", "WaitingForCheck");
					reply.put("result", "WaitingForCheck");
					reply.put("reason", "注册成功，请等待学校审核后登录");
				} else {
					reply.put("result", "success");
					reply.put("reason", "注册成功，试用期" + TRIAL_DAYS + "天");
				}
				users.add(user);
			}
			return StubServer.encoded(reply);
		});
		server.onNew("school/(hot/)?\\d+", r -> {
			JSONObject schools = server.data.getJSONObject("schools");
			boolean hot = r.path.contains("/hot/");
			JSONObject reply = new JSONObject();
			if (r.path.endsWith("/" + schools.getIntValue("version"))) {
				reply.put("code", 210);
				return StubServer.encoded(reply);
			}
			JSONArray list = new JSONArray();
			for (Object s : schools.getJSONArray("list")) {
				if (!hot || ((JSONObject) s).getBooleanValue("hot")) {
					list.add(s);
				}
			}
			JSONObject result = new JSONObject();
			result.put("version", schools.getIntValue("version"));
			result.put(hot ? "hots" : "schools", list);
			reply.put("code", 200);
			reply.put("result", result);
			return StubServer.encoded(reply);
		});
	}

	private static JSONObject user(StubServer server, String phone) {
		for (Object user : server.data.getJSONArray("users")) {
			if (((JSONObject) user).getString("phone").equals(phone)) {
				return (JSONObject) user;
			}
		}
		return null;
	}

	/** The check codes last sent, by phone number. */
	private static JSONObject codes(StubServer server) {
		if (!server.data.containsKey("codes")) {
			server.data.put("codes", new JSONObject());
		}
		return server.data.getJSONObject("codes");
	}
}
