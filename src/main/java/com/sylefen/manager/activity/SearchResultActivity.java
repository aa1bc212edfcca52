/*
 * Searches courses by the keyword passed in the intent, posting it with the channel id to
 * QueryContentForKeyword.action. It copies each reply object's fields under the row keys that
 * ListBlockViewHomePageAdapter reads and shows the rows in a PullListView with refresh turned off.
 * onFinish marks the list as complete whether the request succeeded or failed.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.adapter.ListBlockViewHomePageAdapter;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The courses that match a keyword (extra keyword), under a header that slides away as the list scrolls. */
public class SearchResultActivity extends BaseActivity {
	/** Reply field and the row key that the course lists read, as the feed maps them. */
	private static final String[][] KEYS = { { "tablename", "moduleTag" }, { "abilityname", "abilityTag" },
			{ "topic", "maintitle" }, { "title2", "subtitle" }, { "betweennow", "betweennow" }, { "content", "content" },
			{ "imageUrl", "extraImgUrl" }, { "datetime", "time" }, { "orderdiy", "orderdiy" }, { "notes", "note_count" },
			{ "favorites", "favo_count" }, { "tableId", "module_id" }, { "url", "module_content_url" },
			{ "courseid", "module_content_ID" }, { "maximageurl", "maximageurl" }, { "videourl", "videourl" },
			{ "remarks", "remarks" }, { "introduce", "introduce" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		String keyword = getIntent().getStringExtra("keyword");
		((TextView) findViewById(R.id.title_text)).setText(keyword);
		final PullListView listview = (PullListView) findViewById(R.id.listview);
		// Refresh is off because the whole result arrives in one reply.
		listview.setCanRefresh(false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("keyword", keyword);
		HttpUtilsSingleton.getInstance().post("QueryContentForKeyword.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				JSONArray courses = JSON.parseArray(StringUtil.decodeUtf8(responseInfo.result));
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (int i = 0; i < courses.size(); i++) {
					JSONObject course = courses.getJSONObject(i);
					Map<String, String> row = new HashMap<String, String>();
					for (String[] key : KEYS) {
						// Only fields present in the reply are copied, so an absent field leaves
						// no key at all; for example, a course with only topic and courseid gives
						// a row holding just maintitle and module_content_ID.
						if (course.containsKey(key[0])) {
							row.put(key[1], course.getString(key[0]));
						}
					}
					rows.add(row);
				}
				if (rows.isEmpty()) {
					ToastUtil.show(SearchResultActivity.this, "没有找到相关课程");
				}
				listview.setAdapter(new ListBlockViewHomePageAdapter(SearchResultActivity.this, rows));
			}

			@Override
			public void onFinish() {
				// Runs after the success or failure handler, so the list stops offering more items
				// even after a failed search.
				listview.setNoMore();
			}
		});
	}

	public void back(View v) {
		finish();
	}
}
