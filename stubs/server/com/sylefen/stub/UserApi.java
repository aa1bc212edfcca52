package com.sylefen.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server stand-in's calls for the user centre: the learning footprints, private letters,
 * contacts, school notices, profile and password changes, and feedback. The profiles are the
 * "users" of the data.
 */
class UserApi {
	/** Rows a page of the footprint lists. */
	static final int PAGE = 10;

	static void register(final StubServer server) {
		// The learning footprints, from the course data (CourseApi): the user's views, comments and
		// favourites, newest first, a page past the last row's cursor ("0" from the start), each as
		// its course's row the way the ability lists name it, with the cursor.
		server.on("GetContentForHistory.action", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject view : mine(server, "history", r.get("history.userid"), "actiontime", r.get("history.datetime"))) {
				rows.add(course(server, view.getString("fatherid")).fluentPut("time", view.getString("actiontime")));
			}
			return StubServer.encoded(rows);
		});
		server.on("GetContentForNotes_1.action", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject note : mine(server, "notes", r.get("notes.userid"), "id", r.get("notes.id"))) {
				JSONObject to = CourseApi.user(server, note.getString("touserid"));
				rows.add(course(server, note.getString("fatherid")).fluentPut("noteid", note.getString("id"))
						.fluentPut("notecontent", note.getString("content")).fluentPut("notetime", note.getString("datetime"))
						.fluentPut("noteType", to == null ? "0" : "1").fluentPut("answername", to == null ? "" : to.getString("name")));
			}
			return StubServer.encoded(rows);
		});
		server.on("GetFavoriteForUser.action", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject favorite : mine(server, "favorites", r.get("favorite.userid"), "id", r.get("favorite.id"))) {
				rows.add(course(server, favorite.getString("fatherid")).fluentPut("favoriteid", favorite.getString("id")));
			}
			return StubServer.encoded(rows);
		});
		server.on("GetPrivateLetter.action", r -> StubServer.encoded(select(server.data.getJSONArray("letters"), "touserid", r.get("userid"))));
		server.on("GetBuddyList.action", r -> StubServer.encoded(select(server.data.getJSONArray("buddies"), "userid", r.get("userid"))));
		server.on("GetSchoolNotice.action", r -> StubServer.encoded(select(server.data.getJSONArray("notices"), "companyid", r.get("companyid"))));
		server.on("UpdatePersonalInfo.action", r -> {
			JSONObject user = CourseApi.user(server, r.get("user.userid"));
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
			JSONObject user = CourseApi.user(server, r.get("user.userid"));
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

	/** The profile with the counts that the user centre shows: views, favourites, comments and contacts. */
	static JSONObject withCounts(StubServer server, JSONObject user) {
		String id = user.getString("userid");
		return ((JSONObject) user.clone()).fluentPut("historys", select(server.data.getJSONArray("history"), "userid", id).size())
				.fluentPut("favorites", select(server.data.getJSONArray("favorites"), "userid", id).size())
				.fluentPut("commentcount", select(server.data.getJSONArray("notes"), "userid", id).size())
				.fluentPut("buddycount", select(server.data.getJSONArray("buddies"), "userid", id).size());
	}

	/** A page of the user's records under the key, by the field from high to low, below the cursor unless it is "0". */
	private static List<JSONObject> mine(StubServer server, String key, String userid, String field, String cursor) {
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (Object o : select(server.data.getJSONArray(key), "userid", userid)) {
			if ("0".equals(cursor) || ((JSONObject) o).getLongValue(field) < Long.parseLong(cursor)) {
				records.add((JSONObject) o);
			}
		}
		records.sort((a, b) -> Long.compare(b.getLongValue(field), a.getLongValue(field)));
		return records.subList(0, Math.min(PAGE, records.size()));
	}

	private static JSONObject course(StubServer server, String courseId) {
		return CourseApi.rows(server, Collections.singletonList(CourseApi.course(server, courseId)), true).getJSONObject(0);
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
