/*
 * Builds a bare ListView, posts to QueryHistorySpecialTopic.action with no parameters, and returns
 * the list while it is still empty. The URL-decoded reply is parsed as a JSON array of maps, and
 * those maps become the list's adapter.
 */
package com.sylefen.manager.study;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.adapter.HistorySpecialTopicAdapter;
import com.sylefen.manager.util.StringUtil;

import java.util.List;
import java.util.Map;

/** The special-topics page of the study home: the past issues, newest first. */
public class SpecialTopicFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is returned before the request ends, so the page shows empty until the reply
		// arrives; onYes is the only place an adapter is set.
		final ListView listView = new ListView(getActivity());
		HttpUtilsSingleton.getInstance().post("QueryHistorySpecialTopic.action", new RequestParams(), new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				List<Map<String, Object>> topics = JSON.parseObject(StringUtil.decodeUtf8(responseInfo.result),
						new TypeReference<List<Map<String, Object>>>() {
						});
				// listView.getContext() is the activity captured at creation, which stays set even
				// if getActivity() has since turned null.
				listView.setAdapter(new HistorySpecialTopicAdapter(listView.getContext(), topics));
			}

			@Override
			public void onFinish() {
			}
		});
		return listView;
	}
}
