package com.sylefen.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The server stand-in's calls for the course feed, course pages, comments, favourites, history,
 * shares and search. Courses are the "courses" of the data (newest first by "orderdiy"); what users
 * do is kept under "favorites", "notes" (comments and replies), "history" and "shares", each row
 * with the user's "userid" and the course's id as "fatherid".
 */
class CourseApi {
	/** Courses a page of the feed and of an ability or module list. */
	static final int PAGE = 3;
	/** Comments a page. */
	static final int NOTES_PAGE = 10;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static void register(final StubServer server) {
		server.on("GetHaFoMainContent.action", r -> {
			List<JSONObject> courses = courses(server, c -> c.getIntValue("hafo") == 1);
			int from = r.getInt("page", 0) * PAGE;
			return StubServer.encoded(rows(server, courses.subList(Math.min(from, courses.size()), Math.min(from + PAGE, courses.size())), false));
		});
		server.on("QueryContentForNenglimokuai.action", r -> StubServer.encoded(rows(server,
				after(courses(server, c -> c.getIntValue("hafo") == 1 && c.getString("abilityid").equals(r.get("maincontent.abilityid"))),
						r.get("orderdiy")), true)));
		server.on("QueryContentForOne.action", r -> StubServer.encoded(rows(server,
				after(courses(server, c -> c.getString("tableId").equals(r.get("tableId"))), r.get("orderdiy")), false)));
		// A plain number, not encoded: the app shows the reply as it is.
		server.on("GetMainCounts.action", r -> String.valueOf(courses(server, c -> c.getIntValue("hafo") == 1
				&& ("-1".equals(r.get("maincontent.abilityid")) || c.getString("abilityid").equals(r.get("maincontent.abilityid")))
				&& ("-1".equals(r.get("maincontent.tableId")) || c.getString("tableId").equals(r.get("maincontent.tableId")))).size()));
		server.on("QueryContentForKeyword.action", r -> StubServer.encoded(rows(server, courses(server, c -> (c.getString("topic")
				+ c.getString("title2") + c.getString("content") + c.getString("abilityname") + c.getString("tablename"))
				.contains(r.get("keyword"))), false)));

		server.on("QueryFavoriteForUserid.action", r -> {
			JSONObject favorite = favorite(server, r.get("maincontent.userid"), r.get("maincontent.id"));
			return StubServer.encoded(new JSONObject().fluentPut("favoriteid", favorite == null ? "0" : favorite.getString("id")));
		});
		// The course page's favourite: the record's id, also when it was there already. Plain JSON: the
		// task page reads it as it is, and the course page's decoding leaves it unchanged.
		server.on("SaveFavorite_1.action", r -> {
			JSONObject favorite = favorite(server, r.get("favorite.userid"), r.get("favorite.fatherid"));
			if (favorite == null && course(server, r.get("favorite.fatherid")) != null) {
				favorite = addFavorite(server, r.get("favorite.userid"), r.get("favorite.fatherid"), r.get("favorite.channelid"));
			}
			return new JSONObject().fluentPut("favoriteid", favorite == null ? "0" : favorite.getString("id")).toJSONString();
		});
		// The lists' and the picture's favourite: "0" when it was there already, else the new record's id.
		server.on("SaveFavorite.action", r -> favorite(server, r.get("favorite.userid"), r.get("favorite.fatherid")) != null ? "0"
				: addFavorite(server, r.get("favorite.userid"), r.get("favorite.fatherid"), r.get("favorite.channelid")).getString("id"));
		server.on("DeleteFavorite.action", r -> server.data.getJSONArray("favorites")
				.removeIf(f -> ((JSONObject) f).getString("id").equals(r.get("favorite.id"))) ? "ok" : "fail");

		server.on("QueryNotes_1.action", r -> {
			List<JSONObject> notes = new ArrayList<JSONObject>();
			for (Object o : server.data.getJSONArray("notes")) {
				if (((JSONObject) o).getString("fatherid").equals(r.get("notes.fatherid"))) {
					notes.add(0, (JSONObject) o);
				}
			}
			int from = (r.getInt("page", 1) - 1) * NOTES_PAGE;
			JSONArray page = new JSONArray();
			for (JSONObject note : notes.subList(Math.min(from, notes.size()), Math.min(from + NOTES_PAGE, notes.size()))) {
				JSONObject user = user(server, note.getString("userid"));
				JSONObject to = user(server, note.getString("touserid"));
				page.add(new JSONObject().fluentPut("id", note.getString("id")).fluentPut("userid", note.getString("userid"))
						.fluentPut("name", user.getString("name")).fluentPut("sex", user.getString("sex"))
						.fluentPut("imageurl", user.getString("headurl")).fluentPut("company", user.getString("company"))
						.fluentPut("expert", user.containsKey("expert") ? user.getString("expert") : "0")
						.fluentPut("content", note.getString("content")).fluentPut("datetime", note.getString("datetime"))
						.fluentPut("noteType", to == null ? "0" : "1").fluentPut("answername", to == null ? "" : to.getString("name"))
						.fluentPut("answerid", to == null ? "0" : to.getString("userid")).fluentPut("hit", note.getString("hit")));
			}
			return StubServer.encoded(page);
		});
		// A comment, or a reply to the comment notes.tonoteid by the user notes.touserid.
		server.on("SaveNote.action", r -> {
			if (r.get("notes.content") == null || r.get("notes.content").trim().isEmpty() || course(server, r.get("notes.fatherid")) == null) {
				return "fail";
			}
			String touser = "0";
			for (Object o : server.data.getJSONArray("notes")) {
				if (((JSONObject) o).getString("id").equals(r.get("notes.tonoteid"))) {
					touser = ((JSONObject) o).getString("userid");
				}
			}
			server.data.getJSONArray("notes").add(new JSONObject().fluentPut("id", nextId(server, "notes"))
					.fluentPut("fatherid", r.get("notes.fatherid")).fluentPut("tableId", r.get("notes.tableId"))
					.fluentPut("userid", r.get("notes.userid")).fluentPut("content", r.get("notes.content"))
					.fluentPut("datetime", LocalDateTime.now().format(TIME)).fluentPut("tonoteid", r.get("notes.tonoteid"))
					.fluentPut("touserid", touser).fluentPut("hit", "0"));
			return "ok";
		});
		server.on("AddNoteHit.action", r -> {
			for (Object o : server.data.getJSONArray("notes")) {
				JSONObject note = (JSONObject) o;
				if (note.getString("id").equals(r.get("notes.id"))) {
					note.put("hit", String.valueOf(note.getIntValue("hit") + 1));
					return "ok";
				}
			}
			return "fail";
		});
		server.on("SaveHistory.action", r -> {
			for (Object o : JSON.parseArray(r.get("array"))) {
				server.data.getJSONArray("history").add(((JSONObject) o).fluentPut("userid", r.get("userid")));
			}
			return "ok";
		});
		server.on("share/getShareUrl.action", r -> StubServer.encoded(new JSONObject().fluentPut("shareUrl", "share/" + r.get("contentId"))));
		server.on("shareSuccess.action", r -> {
			server.data.getJSONArray("shares").add(new JSONObject().fluentPut("userid", r.get("userId"))
					.fluentPut("fatherid", r.get("contentId")).fluentPut("platform", r.get("platform")));
			return "ok";
		});
		server.on("QueryUserInfo.action", r -> {
			JSONObject user = user(server, r.get("userid"));
			return user == null ? null : StubServer.encoded(new JSONObject().fluentPut("userid", user.getString("userid"))
					.fluentPut("name", user.getString("name")).fluentPut("sex", user.getString("sex"))
					.fluentPut("headurl", user.getString("headurl")).fluentPut("company", user.getString("company"))
					.fluentPut("job", user.getString("job")).fluentPut("signatrue", user.getString("signatrue")));
		});
	}

	/** The courses that pass the test, newest first. */
	static List<JSONObject> courses(StubServer server, Predicate<JSONObject> test) {
		List<JSONObject> courses = new ArrayList<JSONObject>();
		for (Object o : server.data.getJSONArray("courses")) {
			if (test.test((JSONObject) o)) {
				courses.add((JSONObject) o);
			}
		}
		courses.sort((a, b) -> b.getIntValue("orderdiy") - a.getIntValue("orderdiy"));
		return courses;
	}

	/** A page of courses past the cursor: "-1" from the start, else those with a lower orderdiy. */
	static List<JSONObject> after(List<JSONObject> courses, String orderdiy) {
		int cursor = orderdiy == null || "-1".equals(orderdiy) ? Integer.MAX_VALUE : Integer.parseInt(orderdiy);
		courses.removeIf(c -> c.getIntValue("orderdiy") >= cursor);
		return courses.subList(0, Math.min(PAGE, courses.size()));
	}

	static JSONObject course(StubServer server, String id) {
		List<JSONObject> found = courses(server, c -> c.getString("courseid").equals(id));
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Courses as the app reads them, with their comment and favourite counts and their age; the
	 * ability lists name some fields otherwise (name, title1, id, favorite).
	 */
	static JSONArray rows(StubServer server, List<JSONObject> courses, boolean abilityNames) {
		JSONArray rows = new JSONArray();
		for (JSONObject course : courses) {
			JSONObject row = (JSONObject) course.clone();
			String id = course.getString("courseid");
			row.put("notes", String.valueOf(count(server, "notes", id)));
			row.put("favorites", String.valueOf(count(server, "favorites", id)));
			long days = ChronoUnit.DAYS.between(LocalDateTime.parse(course.getString("datetime"), TIME).toLocalDate(), LocalDate.now());
			row.put("betweennow", days == 0 ? "今天" : days + "天前");
			if (abilityNames) {
				row.put("name", row.remove("tablename"));
				row.put("title1", row.remove("topic"));
				row.put("id", row.remove("courseid"));
				row.put("favorite", row.remove("favorites"));
			}
			rows.add(row);
		}
		return rows;
	}

	static int count(StubServer server, String key, String courseId) {
		int n = 0;
		for (Object o : server.data.getJSONArray(key)) {
			n += ((JSONObject) o).getString("fatherid").equals(courseId) ? 1 : 0;
		}
		return n;
	}

	static JSONObject favorite(StubServer server, String userid, String courseId) {
		for (Object o : server.data.getJSONArray("favorites")) {
			JSONObject f = (JSONObject) o;
			if (f.getString("userid").equals(userid) && f.getString("fatherid").equals(courseId)) {
				return f;
			}
		}
		return null;
	}

	static JSONObject addFavorite(StubServer server, String userid, String courseId, String channelid) {
		JSONObject course = course(server, courseId);
		JSONObject favorite = new JSONObject().fluentPut("id", nextId(server, "favorites")).fluentPut("userid", userid)
				.fluentPut("fatherid", courseId).fluentPut("tableId", course == null ? null : course.getString("tableId"))
				.fluentPut("channelid", channelid);
		server.data.getJSONArray("favorites").add(favorite);
		return favorite;
	}

	static JSONObject user(StubServer server, String userid) {
		for (Object o : server.data.getJSONArray("users")) {
			if (((JSONObject) o).getString("userid").equals(userid)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static String nextId(StubServer server, String key) {
		int max = 0;
		for (Object o : server.data.getJSONArray(key)) {
			max = Math.max(max, ((JSONObject) o).getIntValue("id"));
		}
		return String.valueOf(max + 1);
	}
}
