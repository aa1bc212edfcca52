package com.sylefen.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

/**
 * The server stand-in's calls for exams, practice and surveys (data key "exams", type 1, 2, 3):
 * the lists by type, ten a page, without the right answers; the submits, which score an exam's
 * answers or count a survey's; the user's history of scored exams and of answered surveys with each
 * choice's share. Answers are kept under "examAnswers" as {userId, examId, answers, score}, the
 * answers one entry a question, e.g. "0,1_2," (the chosen indices joined by "_").
 */
class ExamApi {
	static void register(final StubServer server) {
		server.onNew("exam/type/\\d+/", r -> {
			int type = Integer.parseInt(r.path.replaceAll(".*/type/(\\d+)/", "$1"));
			JSONArray list = new JSONArray();
			for (Object exam : server.data.getJSONArray("exams")) {
				if (((JSONObject) exam).getIntValue("type") == type) {
					list.add(answered((JSONObject) exam, "", false));
				}
			}
			return page(r, list);
		});
		server.onNew("exam/history/", r -> history(server, r, false));
		server.onNew("exam/history/survey/", r -> history(server, r, true));
		server.onNew("exam/submit/", r -> submit(server, r, false));
		server.onNew("exam/survey/submit/", r -> submit(server, r, true));
	}

	/** Keeps the answers: an exam's scored as a new attempt, a survey's in place of the user's earlier ones. */
	private static String submit(StubServer server, StubServer.Request r, boolean survey) {
		JSONObject exam = exam(server, r.getInt("examId", 0));
		String answers = r.get("answers");
		if (exam == null || (exam.getIntValue("type") == 3) != survey || answers == null) {
			return null;
		}
		JSONArray records = server.data.getJSONArray("examAnswers");
		JSONObject record = new JSONObject();
		record.put("userId", r.get("userId"));
		record.put("examId", exam.getIntValue("id"));
		record.put("answers", answers);
		if (survey) {
			records.removeIf(o -> ((JSONObject) o).getString("userId").equals(r.get("userId"))
					&& ((JSONObject) o).getIntValue("examId") == exam.getIntValue("id"));
		} else {
			JSONArray questions = answered(exam, answers, true).getJSONArray("questions");
			int right = 0;
			for (int i = 0; i < questions.size(); i++) {
				boolean allRight = true;
				for (Object choice : questions.getJSONObject(i).getJSONArray("choices")) {
					allRight &= ((JSONObject) choice).getBooleanValue("correct") == ((JSONObject) choice).getBooleanValue("userSelected");
				}
				right += allRight ? 1 : 0;
			}
			record.put("score", right * 100 / questions.size());
		}
		records.add(record);
		return StubServer.encoded(entry(server, exam, record));
	}

	/** The user's answered exams and practice, or surveys, newest first, ten a page. */
	private static String history(StubServer server, StubServer.Request r, boolean survey) {
		JSONArray records = server.data.getJSONArray("examAnswers");
		JSONArray list = new JSONArray();
		for (int i = records.size() - 1; i >= 0; i--) {
			JSONObject record = records.getJSONObject(i);
			JSONObject exam = exam(server, record.getIntValue("examId"));
			if (record.getString("userId").equals(r.get("userId")) && (exam.getIntValue("type") == 3) == survey) {
				list.add(entry(server, exam, record));
			}
		}
		return page(r, list);
	}

	/** The exam as the user answered it, with its score, or for a survey with each choice's share of all users' answers. */
	private static JSONObject entry(StubServer server, JSONObject exam, JSONObject record) {
		JSONObject entry = answered(exam, record.getString("answers"), true);
		entry.put("score", record.getIntValue("score"));
		if (exam.getIntValue("type") == 3) {
			JSONArray questions = entry.getJSONArray("questions");
			JSONArray records = server.data.getJSONArray("examAnswers");
			for (int i = 0; i < questions.size(); i++) {
				JSONArray choices = questions.getJSONObject(i).getJSONArray("choices");
				for (int j = 0; j < choices.size(); j++) {
					int all = 0, chosen = 0;
					for (Object o : records) {
						if (((JSONObject) o).getIntValue("examId") == exam.getIntValue("id")) {
							all++;
							chosen += chosen(((JSONObject) o).getString("answers"), i, j) ? 1 : 0;
						}
					}
					choices.getJSONObject(j).put("rate", (float) chosen / all);
				}
			}
		}
		return entry;
	}

	/** A copy of the exam with the given answers marked; without the right answers and analyses unless revealed. */
	private static JSONObject answered(JSONObject exam, String answers, boolean reveal) {
		JSONObject copy = (JSONObject) exam.clone();
		JSONArray questions = new JSONArray();
		for (int i = 0; i < exam.getJSONArray("questions").size(); i++) {
			JSONObject question = (JSONObject) exam.getJSONArray("questions").getJSONObject(i).clone();
			JSONArray choices = new JSONArray();
			for (int j = 0; j < question.getJSONArray("choices").size(); j++) {
				JSONObject choice = (JSONObject) question.getJSONArray("choices").getJSONObject(j).clone();
				choice.put("userSelected", chosen(answers, i, j));
				if (!reveal) {
					choice.remove("correct");
				}
				choices.add(choice);
			}
			question.put("choices", choices);
			if (!reveal) {
				question.remove("analysis");
			}
			questions.add(question);
		}
		copy.put("questions", questions);
		return copy;
	}

	private static boolean chosen(String answers, int question, int choice) {
		String[] entries = answers.split(",");
		return question < entries.length && Arrays.asList(entries[question].split("_")).contains(String.valueOf(choice));
	}

	private static JSONObject exam(StubServer server, int id) {
		for (Object exam : server.data.getJSONArray("exams")) {
			if (((JSONObject) exam).getIntValue("id") == id) {
				return (JSONObject) exam;
			}
		}
		return null;
	}

	/** Page "page" (from 1) of "size" items, as {"content": [...]}. */
	private static String page(StubServer.Request r, JSONArray list) {
		int size = r.getInt("size", 10);
		int from = Math.min(list.size(), (r.getInt("page", 1) - 1) * size);
		JSONObject reply = new JSONObject();
		reply.put("content", list.subList(from, Math.min(list.size(), from + size)));
		return StubServer.encoded(reply);
	}
}
