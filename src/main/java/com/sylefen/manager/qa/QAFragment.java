/*
 * Q&A page of the study home. It returns a bare ListView at once and posts an empty request to
 * QueryQuestion.action. When the reply arrives, it parses one map per question and hands the list
 * to QAAdapter. Until then the list is empty, and a failed request leaves it so, because onFinish
 * does nothing.
 */
package com.sylefen.manager.qa;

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
import com.sylefen.manager.adapter.QAAdapter;
import com.sylefen.manager.util.StringUtil;

import java.util.List;
import java.util.Map;

/** The Q&A page of the study home: the newest questions, each with its first answer. */
public class QAFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ListView listView = new ListView(getActivity());
		HttpUtilsSingleton.getInstance().post("QueryQuestion.action", new RequestParams(), new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				List<Map<String, Object>> questions = JSON.parseObject(StringUtil.decodeUtf8(responseInfo.result),
						new TypeReference<List<Map<String, Object>>>() {
						});
				// listView.getContext() is the activity the list was built with, so this line does
				// not call back into the fragment.
				listView.setAdapter(new QAAdapter(listView.getContext(), questions));
			}

			@Override
			public void onFinish() {
			}
		});
		return listView;
	}
}
