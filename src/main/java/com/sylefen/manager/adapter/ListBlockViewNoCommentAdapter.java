package com.sylefen.manager.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The course block of the offline course page (NoteNoCommentActivity): the rows of ListBlockViewAdapter. */
public class ListBlockViewNoCommentAdapter extends ListBlockViewAdapter {

	public ListBlockViewNoCommentAdapter(Context context, List<Map<String, String>> data) {
		super(context, data);
	}
}
