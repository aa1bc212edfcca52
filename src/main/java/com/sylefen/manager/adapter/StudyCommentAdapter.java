/*
 * Lists the user's comments from maps of strings, one study_comment_item row each, with the text
 * from "notecontent", the time from "notetime" and the course title from "maintitle". Tapping a
 * row opens NoteActivity with each COURSE_KEYS value copied from that row's map into a same-named
 * extra, so the maps must carry those course fields.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 学习评论: the user's comments, each with its time and the course it was written on; a reply
 * ("noteType" 1) starts with the name it answers. A tap opens the course.
 */
public class StudyCommentAdapter extends BaseAdapter {
	/**
	 * The course fields passed on to NoteActivity; a key absent from the row goes over as a null
	 * extra.
	 */
	private static final String[] COURSE_KEYS = { "abilityTag", "moduleTag", "maintitle", "subtitle", "content", "time",
			"betweennow", "note_count", "favo_count", "extraImgUrl", "module_id", "module_content_ID", "maximageurl",
			"videourl", "introduce" };
	private Context context;
	private List<Map<String, String>> listItems;

	public StudyCommentAdapter(Context context, List<Map<String, String>> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.study_comment_item, null);
		}
		final Map<String, String> item = listItems.get(position);
		String comment = item.get("notecontent");
		// Replies get the answered name in front, e.g. noteType "1", answername "abc" and
		// notecontent "好" show as "回复@abc：好".
		if ("1".equals(item.get("noteType"))) {
			comment = "回复@" + item.get("answername") + "：" + comment;
		}
		((TextView) convertView.findViewById(R.id.tv_comment)).setText(comment);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(item.get("notetime"));
		((TextView) convertView.findViewById(R.id.tv_course)).setText(item.get("maintitle"));
		// A new listener is set on every call, so a recycled row opens the course of the item it
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NoteActivity.class);
				for (String key : COURSE_KEYS) {
					intent.putExtra(key, item.get(key));
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
