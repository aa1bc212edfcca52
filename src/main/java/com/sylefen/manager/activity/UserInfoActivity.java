/*
 * Shows another user's profile: the "userID" extra is posted as "userid" to QueryUserInfo.action,
 * and once onYes runs the UTF-8-decoded JSON object fills the picture, name, company, job and
 * signature views, which keep their layout contents until then.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.StringUtil;

/** Another user's profile (extra userID): picture, name, company, job and signature from the server. */
public class UserInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", getIntent().getStringExtra("userID"));
		HttpUtilsSingleton.getInstance().post("QueryUserInfo.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				// A key missing from the reply gives a null string, which setText shows as empty
				// text.
				JSONObject user = JSON.parseObject(StringUtil.decodeUtf8(responseInfo.result));
				// head_large is passed as the default image for the picture view.
				ImageLoaderUtil.displayImage(user.getString("headurl"), (ImageView) findViewById(R.id.head), R.drawable.head_large);
				((TextView) findViewById(R.id.name)).setText(user.getString("name"));
				((TextView) findViewById(R.id.company)).setText(user.getString("company"));
				((TextView) findViewById(R.id.job)).setText(user.getString("job"));
				((TextView) findViewById(R.id.signature)).setText(user.getString("signatrue"));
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
