/*
 * Displays one note in detail without comments. Every field arrives as a string extra on the
 * launching intent and is copied into a single map under the same key. That map is handed as a
 * one-item list to ListBlockViewNoCommentAdapter, which is set on the custom list layout.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;

import com.sylefen.manager.adapter.ListBlockViewNoCommentAdapter;
import com.sylefen.manager.layout.MyLinearLayoutForListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteNoCommentActivity extends BaseActivity {
	private MyLinearLayoutForListAdapter listview;
	private ListBlockViewNoCommentAdapter listBlockViewAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_no_commnet);
		
		listview=(MyLinearLayoutForListAdapter)findViewById(R.id.notelistview);
		
		FillBlock();
	}

	private void FillBlock() {
		// The list always holds exactly one item, built from this activity's own intent.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		Map<String, String> dataItem = new HashMap<String, String>();
		// An extra the sender didn't set is stored as null under its key.
		dataItem.put("abilityTag", getIntent().getStringExtra("abilityTag"));
		dataItem.put("moduleTag", getIntent().getStringExtra("moduleTag"));
		dataItem.put("maintitle", getIntent().getStringExtra("maintitle"));
		dataItem.put("subtitle", getIntent().getStringExtra("subtitle"));
		dataItem.put("content", getIntent().getStringExtra("content"));
		dataItem.put("time", getIntent().getStringExtra("time"));
		dataItem.put("extraImgUrl", getIntent().getStringExtra("extraImgUrl"));
		dataItem.put("module_id", getIntent().getStringExtra("module_id"));
		dataItem.put("module_content_ID", getIntent().getStringExtra("module_content_ID"));
		dataItem.put("maximageurl", getIntent().getStringExtra("maximageurl"));
		dataItem.put("videourl", getIntent().getStringExtra("videourl"));
		dataItem.put("remarks", getIntent().getStringExtra("remarks"));
		dataItem.put("introduce", getIntent().getStringExtra("introduce"));
		dataItem.put("note_count", getIntent().getStringExtra("note_count"));
		dataItem.put("favo_count", getIntent().getStringExtra("favo_count"));
		// A fixed "yes" value, the only entry not taken from the intent.
		dataItem.put("showdetial", "yes");
		dataList.add(dataItem);
		listBlockViewAdapter = new ListBlockViewNoCommentAdapter(NoteNoCommentActivity.this, dataList);
		listview.setAdapter(listBlockViewAdapter);
		
	}

	/**
	 * 返回
	 * @param view
	 */
	public void back(View view)
	{
		// Back button handler; it closes this screen.
		finish();
	}
}
