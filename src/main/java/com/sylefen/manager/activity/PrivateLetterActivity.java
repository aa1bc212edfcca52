/*
 * Shows the user's private letters from GetPrivateLetter.action in a two-line list of sender name
 * and content, with an empty-state view when there are none. Before sending the request, it zeroes
 * the new-letter count and broadcasts privateLetterActions so other screens can update.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 私信: the letters sent to the user, newest first. Opening the list reads them, so the
 * user centre's new-letter dot goes out.
 */
public class PrivateLetterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		((TextView) findViewById(R.id.tv_title)).setText("私信");

		// Reset as soon as the screen opens, before the letters load, so the count is cleared even
		// if the request fails.
		CheckNewMsg.newPrivateLetter = 0;
		sendBroadcast(new Intent(ConstValue.PACKAGE_NAME + ".privateLetterActions"));

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", UserInfo.getUserId());
		HttpUtilsSingleton.getInstance().post("GetPrivateLetter.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				// Each JSON object is used as a map; SimpleAdapter binds its name and content keys
				// and shows a missing key as a blank line.
				List<Map<String, Object>> letters = (List) JSONArray.parseArray(StringUtil.decodeUtf8(responseInfo.result));
				findViewById(R.id.tv_empty).setVisibility(letters.isEmpty() ? View.VISIBLE : View.GONE);
				((ListView) findViewById(R.id.lv_list)).setAdapter(new SimpleAdapter(PrivateLetterActivity.this, letters,
						android.R.layout.simple_list_item_2, new String[] { "name", "content" }, new int[] { android.R.id.text1,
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
