/*
 * Loads the task groups into a list and opens the detail screen for a chosen task. onCreate binds
 * TaskGroupAdapter to the shared groups list, then refreshGroups fills that same list from
 * getTaskGroups.action and notifies the adapter. The adapter calls openTask when a task node is
 * tapped. openTask sends the task and its group and task indices to TaskDetailActivity.
 * onActivityResult uses the returned indices to copy the task's new standing into the list, then
 * reopens the same task or moves to the next one, depending on the result intent's action.
 */
package com.sylefen.module.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.module.task.adapter.TaskGroupAdapter;
import com.sylefen.module.task.entity.JsonTaskGroups;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.TaskGroup;
import com.sylefen.module.task.util.C;

import java.util.ArrayList;
import java.util.List;

/**
 * The level map (the 关卡 tab): the task groups, one row each. A task opens TaskDetailActivity,
 * whose result brings the task's new standing back to the map and may ask for the same task again
 * or for the next one.
 */
public class TasksCustomsHome extends Activity {
	/**
	 * These are actions a result intent can carry; onActivityResult compares getAction() against
	 * them to decide what to open next.
	 */
	public static String action_requiz_next_task = "com.sylefen.module.task.requiz_next_task";
	public static String action_requiz_current_task = "com.sylefen.module.task.requiz_current_task";

	/**
	 * The adapter holds this same list by reference, so it is cleared and refilled in place;
	 * assigning a new list here would leave the adapter drawing the old one.
	 */
	private final List<TaskGroup> groups = new ArrayList<TaskGroup>();
	private TaskGroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasks_customs_home);
		adapter = new TaskGroupAdapter(this, groups);
		((ListView) findViewById(R.id.task_group_list)).setAdapter(adapter);
		// This runs only after the adapter exists, because the reply handler calls
		// notifyDataSetChanged on it.
		refreshGroups();
	}

	private void refreshGroups() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getUserId());
		HttpUtilsSingleton.getInstance().post(C.TASK_INTERFACE_PRE + "getTaskGroups.action", params,
				new RequestCallbackEx<String>() {
					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						JsonTaskGroups reply = new Gson().fromJson(responseInfo.result, JsonTaskGroups.class);
						// If the flag is false or groups is missing, the shown list is left
						// unchanged and only the server's msg is toasted.
						if (reply.flag && reply.groups != null) {
							groups.clear();
							groups.addAll(reply.groups);
							adapter.notifyDataSetChanged();
						} else {
							ToastUtil.show(TasksCustomsHome.this, reply.msg);
						}
					}

					@Override
					public void onFinish() {
					}
				});
	}

	public void openTask(int groupIndex, int taskIndex) {
		TaskGroup group = groups.get(groupIndex);
		Intent intent = new Intent(this, TaskDetailActivity.class);
		// The task travels as a Serializable extra, and the two indices travel with it so that the
		// result can point back at the same row.
		intent.putExtra("task", group.getTaskList().get(taskIndex));
		intent.putExtra("taskIndex", taskIndex);
		intent.putExtra("groupIndex", groupIndex);
		intent.putExtra("groupName", group.getName());
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled detail screen, or one that returned no data, changes nothing on the map.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		int groupIndex = data.getIntExtra("groupIndex", -1);
		int taskIndex = data.getIntExtra("taskIndex", -1);
		Task done = (Task) data.getSerializableExtra("task");
		// the map keeps its own copy (it loads the task afresh when opened): only the standing moves over
		List<Task> tasks = groups.get(groupIndex).getTaskList();
		// Only the user record and the locked standing are written into the map's own Task, so the
		// rest of the map's copy stays as loaded.
		tasks.get(taskIndex).setRelUser(done.getRelUser());
		tasks.get(taskIndex).setLocked(done.getLocked());
		adapter.notifyDataSetChanged();
		if (action_requiz_current_task.equals(data.getAction())) {
			openTask(groupIndex, taskIndex);
		} else if (action_requiz_next_task.equals(data.getAction())) {
			// "Next" is the following task in the same group, otherwise the first task of the next
			// group, and nothing opens after the last task of the last group; for example, with 4
			// tasks in group 0, taskIndex 3 falls through and opens (1, 0).
			if (taskIndex + 1 < tasks.size()) {
				openTask(groupIndex, taskIndex + 1);
			} else if (groupIndex + 1 < groups.size()) {
				openTask(groupIndex + 1, 0);
			}
		}
	}
}
