/*
 * Contact list screen: it reuses the user_list layout with the title 通讯录, posts the signed-in
 * user's id to GetBuddyList.action, and on onYes parses the UTF-8-decoded reply as a JSON array,
 * showing each contact as a two-line row with "name" above "company". tv_empty is shown when the
 * array has no entries and hidden otherwise.
 */
package com.sylefen.manager.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.StringUtil;

import java.util.List;
import java.util.Map;

/** 通讯录: the user's contacts and their companies. */
public class ContactActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		((TextView) findViewById(R.id.tv_title)).setText("通讯录");

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", UserInfo.getUserId());
		HttpUtilsSingleton.getInstance().post("GetBuddyList.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				// The raw cast lets the JSONArray, whose object entries are fastjson JSONObject
				// maps, go straight into SimpleAdapter, which reads each row's "name" and
				// "company" by key.
				List<Map<String, Object>> buddies = (List) JSONArray.parseArray(StringUtil.decodeUtf8(responseInfo.result));
				findViewById(R.id.tv_empty).setVisibility(buddies.isEmpty() ? View.VISIBLE : View.GONE);
				((ListView) findViewById(R.id.lv_list)).setAdapter(new SimpleAdapter(ContactActivity.this, buddies,
						android.R.layout.simple_list_item_2, new String[] { "name", "company" }, new int[] { android.R.id.text1,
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
