/*
 * Shows one Q&A question from the intent extras, whose names come from
 * Interface.QA_NEW_QUESTION_RESULT. It then posts the question's id to QueryAnswer.action and
 * fills the answer list from the reply. The list stays empty until the reply arrives, and onFinish
 * does nothing. back(View) finishes the screen.
 */
package com.sylefen.manager.qa;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.StringUtil;

import java.util.List;
import java.util.Map;

/** A question (the extras of QAAdapter, keys Interface.QA_NEW_QUESTION_RESULT) and its answers from the server. */
public class QADetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_detail);
		// Index 0 is the id, 1 the question, 2 the datetime and 4 the name; the sender must put
		// the extras under these names.
		String[] keys = Interface.QA_NEW_QUESTION_RESULT;
		((TextView) findViewById(R.id.question)).setText(StringUtil.getSpString(this, getIntent().getStringExtra(keys[1])));
		((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra(keys[4]));
		((TextView) findViewById(R.id.time)).setText(getIntent().getStringExtra(keys[2]));
		final ListView answers = (ListView) findViewById(R.id.answers);
		RequestParams params = new RequestParams();
		// The id extra is sent as questionid, so the reply holds only that question's answers.
		params.addBodyParameter("questionid", getIntent().getStringExtra(keys[0]));
		HttpUtilsSingleton.getInstance().post("QueryAnswer.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				// The decoded reply is parsed as a JSON array of string maps, one map per answer.
				List<Map<String, String>> list = JSON.parseObject(StringUtil.decodeUtf8(responseInfo.result),
						new TypeReference<List<Map<String, String>>>() {
						});
				// Keys and view ids pair up by position: headurl to the picture, name to the name,
				// content to the answer and hit to the up count.
				answers.setAdapter(new SimpleAdapter(QADetailActivity.this, list, R.layout.qa_answer_item,
						new String[] { "headurl", "name", "content", "hit" },
						new int[] { R.id.pic, R.id.name, R.id.answer, R.id.upNum }) {
					@Override
					public void setViewImage(ImageView v, String value) {
						ImageLoaderUtil.displayImage(value, v, R.drawable.head_small);
					}

					@Override
					public void setViewText(TextView v, String text) {
						v.setText(StringUtil.getSpString(QADetailActivity.this, text));
					}
				});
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
