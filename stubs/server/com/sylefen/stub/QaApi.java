package com.sylefen.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

/**
 * The server stand-in's calls for questions and answers, special topics. Questions (with their
 * answers) are the "questions" of the data, special-topic issues (with their articles and comments)
 * the "topics"; names and pictures come from the "users".
 */
class QaApi {
	static void register(final StubServer server) {
		// The newest questions first, each with its first answer and the number of answers.
		server.on("QueryQuestion.action", r -> {
			JSONArray reply = new JSONArray();
			for (Object o : server.data.getJSONArray("questions")) {
				JSONObject q = (JSONObject) o;
				JSONObject row = person(server, q.getString("userid"), "");
				row.put("id", q.getString("id"));
				row.put("question", q.getString("question"));
				row.put("datetime", q.getString("datetime"));
				JSONArray answers = q.getJSONArray("answers");
				JSONObject first = answers.isEmpty() ? new JSONObject() : answers.getJSONObject(0);
				row.putAll(person(server, first.getString("userid"), "answer"));
				row.put("answerid", first.getString("id"));
				row.put("answer", answers.isEmpty() ? "" : first.getString("content"));
				row.put("answerdatetime", first.getString("datetime"));
				row.put("answerhit", first.getIntValue("hit"));
				row.put("answercount", answers.size());
				reply.add(row);
			}
			reply.sort(Comparator.comparing((Object row) -> ((JSONObject) row).getString("datetime")).reversed());
			return StubServer.encoded(reply);
		});
		server.on("QueryAnswer.action", r -> {
			JSONArray reply = new JSONArray();
			for (Object o : within(server, "questions", r.get("questionid"), "answers")) {
				JSONObject a = (JSONObject) o;
				JSONObject row = person(server, a.getString("userid"), "");
				row.put("id", a.getString("id"));
				row.put("content", a.getString("content"));
				row.put("datetime", a.getString("datetime"));
				row.put("hit", a.getIntValue("hit"));
				reply.add(row);
			}
			return StubServer.encoded(reply);
		});
		// Past issues, the newest first; the winners are the authors of the notes of type "1".
		server.on("QueryHistorySpecialTopic.action", r -> {
			JSONArray reply = new JSONArray();
			for (Object o : server.data.getJSONArray("topics")) {
				JSONObject t = (JSONObject) o;
				JSONObject row = new JSONObject();
				for (String key : new String[] { "id", "number", "title", "content", "datetime", "imageurl" }) {
					row.put(key, t.getString(key));
				}
				JSONArray winners = new JSONArray();
				for (Object n : t.getJSONArray("notes")) {
					if ("1".equals(((JSONObject) n).getString("type"))) {
						winners.add(person(server, ((JSONObject) n).getString("userid"), ""));
					}
				}
				row.put("winnerList", winners);
				reply.add(0, row);
			}
			return StubServer.encoded(reply);
		});
		server.on("QuerySpecialTopicNotes.action", r -> {
			JSONArray reply = new JSONArray();
			for (Object o : within(server, "topics", r.get("id"), "notes")) {
				JSONObject n = (JSONObject) o;
				JSONObject row = person(server, n.getString("userid"), "");
				row.put("type", n.getString("type"));
				row.put("content", n.getString("content"));
				row.put("time", n.getString("datetime"));
				reply.add(row);
			}
			return StubServer.encoded(reply);
		});
	}

	/** The answers of a question or the notes of an issue: the given list of the entry with that id. */
	private static JSONArray within(StubServer server, String list, String id, String key) {
		for (Object o : server.data.getJSONArray(list)) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return ((JSONObject) o).getJSONArray(key);
			}
		}
		return new JSONArray();
	}

	/** The user's id, name, picture and company under the prefixed keys ("" for nobody). */
	private static JSONObject person(StubServer server, String userid, String prefix) {
		JSONObject user = CourseApi.user(server, userid);
		if (user == null) {
			user = new JSONObject();
		}
		JSONObject row = new JSONObject();
		for (String key : new String[] { "userid", "name", "headurl", "company" }) {
			row.put(prefix + key, user.containsKey(key) ? user.getString(key) : "");
		}
		return row;
	}
}
