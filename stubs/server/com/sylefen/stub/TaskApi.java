package com.sylefen.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server stand-in's calls for the tasks (关卡), their answers and results, and their
 * discussion. The groups of tasks are the "tasks" of the data, each task with its nodes, their
 * questions and the right options ("selected"). Answers are scored against those: a question is
 * right when its entry of the answer array ("0_2,1,": option indices per question, in node order)
 * names exactly the right options. Each user's last and best result per task is kept under
 * "taskResults"; comments under "taskComments".
 */
class TaskApi {
	static void register(final StubServer server) {
		server.on("task/getTaskGroups.action", r -> {
			JSONArray groups = new JSONArray();
			for (Object g : server.data.getJSONArray("tasks")) {
				JSONArray tasks = new JSONArray();
				for (Object t : ((JSONObject) g).getJSONArray("taskList")) {
					JSONObject task = standing(server, r.get("userId"), (JSONObject) t);
					task.remove("taskCase");
					task.remove("nodeList");
					tasks.add(task);
				}
				JSONObject group = new JSONObject();
				group.put("name", ((JSONObject) g).getString("name"));
				group.put("taskList", tasks);
				groups.add(group);
			}
			JSONObject reply = reply(true, null);
			reply.put("groups", groups);
			return reply.toJSONString();
		});
		server.on("task/getTaskDetail.action", r -> {
			JSONObject task = task(server, r.get("taskId"));
			if (task == null) {
				return reply(false, "该关卡已下线").toJSONString();
			}
			JSONObject reply = reply(true, null);
			reply.put("task", standing(server, r.get("userId"), task));
			return reply.toJSONString();
		});
		server.on("task/postAnswer.action", r -> {
			JSONObject task = task(server, r.get("taskId"));
			if (task == null || r.get("userId") == null || r.get("answerarray") == null) {
				return reply(false, "答题提交失败").toJSONString();
			}
			String right = rightAnswer(task);
			String[] rights = right.split(",");
			String[] answers = r.get("answerarray").split(",");
			int rightCount = 0;
			for (int i = 0; i < rights.length; i++) {
				rightCount += i < answers.length && answers[i].equals(rights[i]) ? 1 : 0;
			}
			int score = Math.round(100f * rightCount / rights.length);
			int star = score >= 100 ? 3 : score >= 80 ? 2 : score >= 50 ? 1 : 0;
			JSONObject results = server.data.getJSONObject("taskResults");
			String key = r.get("userId") + "_" + task.getIntValue("id");
			JSONObject result = results.containsKey(key) ? results.getJSONObject(key) : new JSONObject();
			result.put("answerarray", r.get("answerarray"));
			result.put("score", score);
			result.put("starRank", star);
			result.put("rightQustionSize", rightCount);
			result.put("questionSize", rights.length);
			result.put("rightAnswer", right);
			result.put("bestScore", Math.max(score, result.getIntValue("bestScore")));
			result.put("bestStarRank", Math.max(star, result.getIntValue("bestStarRank")));
			result.put("bestRightQustionSize", Math.max(rightCount, result.getIntValue("bestRightQustionSize")));
			results.put(key, result);
			JSONObject reply = reply(true, null);
			reply.put("userAnswer", result);
			return reply.toJSONString();
		});
		server.on("task/getTaskResult.action", r -> {
			JSONObject result = server.data.getJSONObject("taskResults").getJSONObject(r.get("userId") + "_" + r.get("taskId"));
			if (result == null) {
				return reply(false, "还没有答题记录").toJSONString();
			}
			JSONObject reply = reply(true, null);
			reply.put("userAnswer", result);
			return reply.toJSONString();
		});
		server.onNew("taskComment/count", r -> String.valueOf(comments(server, r.get("taskId")).size()));
		server.onNew("taskComment/list", r -> comments(server, r.get("taskId")).toJSONString());
		server.onNew("taskComment/add", r -> {
			if (r.get("content") == null || r.get("content").trim().isEmpty()) {
				return null;
			}
			JSONObject comment = new JSONObject();
			comment.put("taskId", r.getInt("taskId", 0));
			comment.put("userName", userName(server, r.get("userId")));
			comment.put("content", r.get("content").trim());
			comment.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			server.data.getJSONArray("taskComments").add(0, comment);
			return String.valueOf(comments(server, r.get("taskId")).size());
		});
	}

	private static JSONObject reply(boolean flag, String msg) {
		JSONObject reply = new JSONObject();
		reply.put("flag", flag);
		reply.put("msg", msg);
		return reply;
	}

	private static JSONObject task(StubServer server, String id) {
		for (Object g : server.data.getJSONArray("tasks")) {
			for (Object t : ((JSONObject) g).getJSONArray("taskList")) {
				if (((JSONObject) t).getString("id").equals(id)) {
					return (JSONObject) t;
				}
			}
		}
		return null;
	}

	/** A copy of the task with the user's standing: locked 1 new, 2 tried, 3 passed (one star). */
	private static JSONObject standing(StubServer server, String userId, JSONObject task) {
		JSONObject copy = JSON.parseObject(task.toJSONString());
		JSONObject result = server.data.getJSONObject("taskResults").getJSONObject(userId + "_" + task.getIntValue("id"));
		copy.put("locked", result == null ? 1 : result.getIntValue("bestStarRank") > 0 ? 3 : 2);
		if (result != null) {
			JSONObject rel = new JSONObject();
			rel.put("bestScore", result.getIntValue("bestScore"));
			rel.put("bestStartRank", result.getIntValue("bestStarRank"));
			copy.put("relUser", rel);
		}
		return copy;
	}

	/** The right options of every question of the task, in the answer array's form. */
	private static String rightAnswer(JSONObject task) {
		StringBuilder right = new StringBuilder();
		for (Object node : task.getJSONArray("nodeList")) {
			for (Object q : ((JSONObject) node).getJSONObject("content").getJSONArray("questionList")) {
				StringBuilder entry = new StringBuilder();
				JSONArray options = ((JSONObject) q).getJSONArray("options");
				for (int i = 0; i < options.size(); i++) {
					if (options.getJSONObject(i).getBooleanValue("selected")) {
						entry.append(entry.length() > 0 ? "_" : "").append(i);
					}
				}
				right.append(entry).append(',');
			}
		}
		return right.toString();
	}

	private static JSONArray comments(StubServer server, String taskId) {
		JSONArray comments = new JSONArray();
		for (Object c : server.data.getJSONArray("taskComments")) {
			if (((JSONObject) c).getString("taskId").equals(taskId)) {
				comments.add(c);
			}
		}
		return comments;
	}

	private static String userName(StubServer server, String userId) {
		for (Object user : server.data.getJSONArray("users")) {
			if (((JSONObject) user).getString("userid").equals(userId)) {
				return ((JSONObject) user).getString("name");
			}
		}
		return "匿名";
	}
}
