/*
 * Shows one special-topic issue: the title, datetime and content views are filled straight from
 * the launching intent's extras, then the "id" extra is posted to QuerySpecialTopicNotes.action.
 * When onYes runs, the reply is UTF-8-decoded, parsed as a list of string maps and handed, with
 * the "history" extra, to NoteOfSpecialTopicListViewAdapter; until then the list stays empty.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.adapter.NoteOfSpecialTopicListViewAdapter;
import com.sylefen.manager.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * One issue of the special topics (extras title, content, datetime, id) with its articles and
 * comments from the server; a past issue (history "1") shows its host and winners.
 */
public class SpecialTopicDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_topic_detail);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.datetime)).setText(getIntent().getStringExtra("datetime"));
		((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra("content"));
		// Declared final so the anonymous callback below can set its adapter once the reply
		// arrives.
		final ListView listview = (ListView) findViewById(R.id.listview);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", getIntent().getStringExtra("id"));
		HttpUtilsSingleton.getInstance().post("QuerySpecialTopicNotes.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				List<Map<String, String>> notes = JSON.parseObject(StringUtil.decodeUtf8(responseInfo.result),
						new TypeReference<List<Map<String, String>>>() {
						});
				// The "history" extra is passed through unread here; the adapter receives it as a
				// string, or null when the extra is absent.
				listview.setAdapter(new NoteOfSpecialTopicListViewAdapter(SpecialTopicDetailActivity.this, notes,
						getIntent().getStringExtra("history")));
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
