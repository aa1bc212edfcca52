/*
 * Lists school notices from GetSchoolNotice.action as title and content in a two-line list, with
 * the empty view shown when the reply array is empty.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.StringUtil;

import java.util.List;
import java.util.Map;

/** 学校通知: the notices of the user's school (company), newest first. */
public class SchoNoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		((TextView) findViewById(R.id.tv_title)).setText("学校通知");

		RequestParams params = new RequestParams();
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		// A stored companyID wins over the fallback. The fallback is still parsed first, so a null
		// or non-numeric COMPANYID_STATIC throws NumberFormatException even when an id is stored.
		params.addBodyParameter("companyid", String.valueOf(SchoSet.get(this, "companyID", Integer.parseInt(ConstValue.COMPANYID_STATIC))));
		HttpUtilsSingleton.getInstance().post("GetSchoolNotice.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				// The raw JSONArray is cast to a list of maps so SimpleAdapter can bind each
				// object's title and content keys.
				List<Map<String, Object>> notices = (List) JSONArray.parseArray(StringUtil.decodeUtf8(responseInfo.result));
				findViewById(R.id.tv_empty).setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
				((ListView) findViewById(R.id.lv_list)).setAdapter(new SimpleAdapter(SchoNoticeActivity.this, notices,
						android.R.layout.simple_list_item_2, new String[] { "title", "content" }, new int[] { android.R.id.text1,
								android.R.id.text2 }));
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
