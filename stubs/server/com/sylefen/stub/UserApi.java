package com.sylefen.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The server stand-in's calls for the user centre and the learning footprints: private letters,
 * contacts, school notices, profile and password changes, and feedback. The profiles are the "users" of the data.
 */
class UserApi {
	static void register(final StubServer server) {
		server.on("GetPrivateLetter.action", r -> StubServer.encoded(select(server.data.getJSONArray("letters"), "touserid", r.get("userid"))));
		server.on("GetBuddyList.action", r -> StubServer.encoded(select(server.data.getJSONArray("buddies"), "userid", r.get("userid"))));
		server.on("GetSchoolNotice.action", r -> StubServer.encoded(select(server.data.getJSONArray("notices"), "companyid", r.get("companyid"))));
		server.on("UpdatePersonalInfo.action", r -> {
			JSONObject user = user(server, r.get("user.userid"));
			if (user == null || r.get("user.name") == null || r.get("user.name").trim().isEmpty()) {
				return "fail";
			}
			for (String key : new String[] { "name", "signatrue", "job", "department", "email" }) {
				if (r.get("user." + key) != null) {
					user.put(key, r.get("user." + key));
				}
			}
			return "ok";
		});
		// An account signed in by SMS code has no password yet: its first one needs no old one.
		server.on("ChangePassword.action", r -> {
			JSONObject user = user(server, r.get("user.userid"));
			if (user == null || user.containsKey("password") && !user.getString("password").equals(r.get("oldpassword"))) {
				return "fail";
			}
			user.put("password", r.get("newpassword"));
			return "ok";
		});
		server.on("SaveFeedBack.action", r -> {
			if (!server.data.containsKey("feedbacks")) {
				server.data.put("feedbacks", new JSONArray());
			}
			JSONObject feedback = new JSONObject();
			feedback.put("userid", r.get("userid"));
			feedback.put("content", r.get("content"));
			server.data.getJSONArray("feedbacks").add(feedback);
			StubServer.log("feedback from user " + r.get("userid") + ": " + r.get("content"));
			return "ok";
		});
	}

	private static JSONObject user(StubServer server, String userid) {
		JSONArray users = select(server.data.getJSONArray("users"), "userid", userid);
		return users.isEmpty() ? null : users.getJSONObject(0);
	}

	/** The records whose field has the value, newest (last added) first. */
	private static JSONArray select(JSONArray records, String field, String value) {
		JSONArray found = new JSONArray();
		for (int i = records.size() - 1; i >= 0; i--) {
			if (String.valueOf(value).equals(records.getJSONObject(i).getString(field))) {
				found.add(records.getJSONObject(i));
			}
		}
		return found;
	}
}
