/*
 * Reads a Task from the fragment arguments under "task", inflates the discussion layout and loads
 * the task's comments with a POST to taskComment/list, one two-line row each of userName and
 * content. The send button posts the trimmed input with the task and user ids to taskComment/add.
 * On success it clears the box and loads the list again, so a new comment shows only after that
 * second round trip.
 */
package com.sylefen.module.task.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.view.TaskHeaderView;

import java.util.List;
import java.util.Map;

/** The discussion of a task: its comments, newest first, and a box to add one. */
public class TaskDiscussFragment extends Fragment {
	private Task task;
	private ListView list;
	private EditText input;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must hold a Serializable Task under "task"; without them getArguments() is
		// null and this throws.
		task = (Task) getArguments().getSerializable("task");
		View v = inflater.inflate(R.layout.task_discuss, container, false);
		((TaskHeaderView) v.findViewById(R.id.task_header)).setTaskTitle(R.string.task_text_discuss);
		list = (ListView) v.findViewById(R.id.task_discuss_list);
		input = (EditText) v.findViewById(R.id.task_discuss_input);
		v.findViewById(R.id.task_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		v.findViewById(R.id.task_discuss_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		refreshComments();
		return v;
	}

	private void refreshComments() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("taskId", task.getId() + "");
		HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl("taskComment/list"), params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				// The reply can arrive after the fragment has left its activity; without this
				// check the adapter would be built with a null context.
				if (getActivity() == null) {
					return;
				}
				@SuppressWarnings({ "unchecked", "rawtypes" })
				List<Map<String, ?>> comments = (List) JSON.parseArray(responseInfo.result, JSONObject.class);
				list.setAdapter(new SimpleAdapter(getActivity(), comments, android.R.layout.simple_list_item_2,
						new String[] { "userName", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}

			@Override
			public void onFinish() {
			}
		});
	}

	private void send() {
		// Trimming first makes a message of only spaces count as empty, and it is refused with a
		// toast.
		String content = input.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show(getActivity(), "请输入讨论内容");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("taskId", task.getId() + "");
		params.addBodyParameter("userId", UserInfo.getUserId());
		params.addBodyParameter("content", content);
		HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl("taskComment/add"), params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				if (getActivity() != null) {
					input.setText("");
					// Reloading from the server rather than adding the row locally keeps the list
					// in the server's order.
					refreshComments();
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
