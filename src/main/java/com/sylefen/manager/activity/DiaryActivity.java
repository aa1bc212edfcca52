/*
 * Lets the user write a study note on one course. onCreate loads the channel's first page of
 * courses into a single-choice list. submit requires non-empty text and a checked row, then posts
 * the note with that course's ids to SaveNote.action and closes on success.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.adapter.ListBlockViewChoseCourseAdapter;
import com.sylefen.manager.study.CourseFragment;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

import java.util.List;
import java.util.Map;

/** 学习笔记: a note written on one course, picked from the channel's courses. */
public class DiaryActivity extends BaseActivity {
	private EditText etDiary;
	private ListBlockViewChoseCourseAdapter adapter;
	/**
	 * Set only when the course reply arrives, together with adapter, so submit's null check on
	 * adapter covers both.
	 */
	private List<Map<String, String>> courses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary);
		etDiary = (EditText) findViewById(R.id.et_diary);

		RequestParams params = new RequestParams();
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
		// Only page 0 is requested, so only the courses on that page can be picked.
		params.addBodyParameter("page", "0");
		HttpUtilsSingleton.getInstance().post("GetHaFoMainContent.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				// submit later reads module_id and module_content_ID from these rows.
				courses = CourseFragment.toRows(StringUtil.decodeUtf8(responseInfo.result));
				adapter = new ListBlockViewChoseCourseAdapter(DiaryActivity.this, courses);
				((ListView) findViewById(R.id.lv_course)).setAdapter(adapter);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	public void submit(View v) {
		// Trimmed, so text made only of spaces counts as empty.
		String text = etDiary.getText().toString().trim();
		if (text.length() == 0) {
			ToastUtil.show(this, "请输入笔记内容");
			return;
		}
		// adapter is null while the list is still loading or after the load failed; a negative
		// position means no row is checked.
		if (adapter == null || adapter.GetCheckPos() < 0) {
			ToastUtil.show(this, "请选择一门课程");
			return;
		}
		// The checked position indexes courses directly, which holds because the adapter was built
		// on this same list.
		Map<String, String> course = courses.get(adapter.GetCheckPos());
		RequestParams params = new RequestParams();
		params.addBodyParameter("notes.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("notes.tableId", course.get("module_id"));
		params.addBodyParameter("notes.userid", UserInfo.getUserId());
		params.addBodyParameter("notes.content", text);
		params.addBodyParameter("notes.fatherid", course.get("module_content_ID"));
		params.addBodyParameter("notes.tonoteid", "0");
		HttpUtilsSingleton.getInstance().post("SaveNote.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				ToastUtil.show(DiaryActivity.this, "发表成功");
				finish();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	public void back(View v) {
		finish();
	}
}
