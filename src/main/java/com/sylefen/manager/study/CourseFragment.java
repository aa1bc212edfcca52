/*
 * Course page of the study home: a ListView with a "more" footer button, backed by the courses
 * list, which it shares with a CourseAdapter. loadPage posts the channel id and the current page
 * to GetHaFoMainContent.action. Each reply is turned into rows by toRows and appended to courses;
 * then the page counter goes up and the adapter is notified. The footer hides once a page comes
 * back empty. toRows is static and uses no fragment state.
 */
package com.sylefen.manager.study;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The course page of the study home: the channel's courses as CourseAdapter rows, a page at a time
 * until the server sends an empty one.
 */
public class CourseFragment extends Fragment {
	/** The server's course fields under the names of the row maps that the course adapters read. */
	private static final String[][] KEYS = { { "tablename", "moduleTag" }, { "abilityname", "abilityTag" },
			{ "topic", "maintitle" }, { "title2", "subtitle" }, { "content", "content" }, { "imageUrl", "extraImgUrl" },
			{ "datetime", "time" }, { "orderdiy", "orderdiy" }, { "notes", "note_count" }, { "favorites", "favo_count" },
			{ "tableId", "module_id" }, { "betweennow", "betweennow" }, { "url", "module_content_url" },
			{ "courseid", "module_content_ID" }, { "maximageurl", "maximageurl" }, { "videourl", "videourl" },
			{ "remarks", "remarks" }, { "introduce", "introduce" } };
	/**
	 * Shared with the adapter by reference; rows are only appended, never cleared, so pages stack
	 * up in the order they arrive.
	 */
	private List<Map<String, String>> courses = new ArrayList<Map<String, String>>();
	private CourseAdapter adapter;
	private Button more;
	/**
	 * Zero-based page to request next. It goes up only after a successful reply, so after a failed
	 * request the next tap asks for the same page again.
	 */
	private int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// Inflated with a null parent, so the root's layout params from the XML are not applied.
		View footer = inflater.inflate(R.layout.homepage_footer, null);
		more = (Button) footer.findViewById(R.id.more_content);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage();
			}
		});
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		listView.addFooterView(footer);
		adapter = new CourseAdapter(getActivity(), courses);
		listView.setAdapter(adapter);
		// The first page loads as soon as the view is created; later pages load only when the
		// footer is tapped.
		loadPage();
		return listView;
	}

	private void loadPage() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("page", String.valueOf(page));
		HttpUtilsSingleton.getInstance().post("GetHaFoMainContent.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				List<Map<String, String>> rows = toRows(StringUtil.decodeUtf8(responseInfo.result));
				courses.addAll(rows);
				page++;
				// An empty page hides the button for good, since nothing shows it again. E.g.
				// pages 0 and 1 bring 10 rows each and page 2 brings none: courses then holds 20
				// and the footer is gone.
				more.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/** Course rows from the server's JSON array of courses. */
	public static List<Map<String, String>> toRows(String json) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Expects a JSON array at the top level, with each element read as an object.
		JSONArray array = JSONArray.parseArray(json);
		for (int i = 0; i < array.size(); i++) {
			JSONObject course = array.getJSONObject(i);
			Map<String, String> row = new HashMap<String, String>();
			for (String[] key : KEYS) {
				// Only fields that are present are copied, under their row name; missing ones are
				// left out of the map rather than set empty. E.g. {"topic":"X","notes":3} gives
				// {maintitle=X, note_count=3}, with getString turning 3 into "3".
				if (course.containsKey(key[0])) {
					row.put(key[1], course.getString(key[0]));
				}
			}
			// Every course yields a row; one with none of the known fields gives an empty map.
			rows.add(row);
		}
		return rows;
	}
}
