/*
 * Loads and edits the user's profile. KEYS and the five fields share positions, so index i pairs a
 * JSON key with its EditText. That pairing holds both when QueryPersonalInfo_1 fills the form and
 * when save posts "user."+key to UpdatePersonalInfo.action. Only a reply of "ok" stores the values
 * in SchoSet and broadcasts the change; any other reply keeps the form open with an error toast.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

/**
 * 个人资料: the user's own profile, editable. A saved change is kept in the prefs and announced
 * with the broadcast .updatePersonalInfo, on which the user centre reloads.
 */
public class PersonalInfoActivity extends BaseActivity {
	/**
	 * The order must match the fields array built in onCreate; a new key needs an EditText at the
	 * same index.
	 */
	private static final String[] KEYS = { "name", "signatrue", "job", "department", "email" };
	private EditText[] fields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		fields = new EditText[] { (EditText) findViewById(R.id.et_name), (EditText) findViewById(R.id.et_sign),
				(EditText) findViewById(R.id.et_job), (EditText) findViewById(R.id.et_department),
				(EditText) findViewById(R.id.et_email) };

		RequestParams params = new RequestParams();
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("userid", UserInfo.getUserId());
		HttpUtilsSingleton.getInstance().post("QueryPersonalInfo_1", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				JSONObject info = JSONObject.parseObject(StringUtil.decodeUtf8(responseInfo.result));
				for (int i = 0; i < KEYS.length; i++) {
					// A key missing from the reply gives null, which the EditText shows as empty.
					fields[i].setText(info.getString(KEYS[i]));
				}
				ImageLoaderUtil.displayImage(info.getString("headurl"), (ImageView) findViewById(R.id.civ_head),
						R.drawable.head_large);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	public void save(View v) {
		// Only the name, at index 0, is required; the other fields may be left empty.
		if (fields[0].getText().toString().trim().length() == 0) {
			ToastUtil.show(this, "姓名不能为空");
			return;
		}
		final RequestParams params = new RequestParams();
		params.addBodyParameter("user.userid", UserInfo.getUserId());
		for (int i = 0; i < KEYS.length; i++) {
			params.addBodyParameter("user." + KEYS[i], fields[i].getText().toString().trim());
		}
		HttpUtilsSingleton.getInstance().post("UpdatePersonalInfo.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				if (!"ok".equals(responseInfo.result)) {
					ToastUtil.show(PersonalInfoActivity.this, "保存失败，请重新尝试");
					return;
				}
				for (int i = 0; i < KEYS.length; i++) {
					// Values are read from the fields again when the reply arrives, so edits made
					// while the request ran are stored even though they were not sent.
					SchoSet.set(PersonalInfoActivity.this, KEYS[i], fields[i].getText().toString().trim());
				}
				// Sent only after the preferences are written, so a receiver that reloads from
				// them sees the new values.
				sendBroadcast(new Intent(ConstValue.PACKAGE_NAME + ".updatePersonalInfo"));
				ToastUtil.show(PersonalInfoActivity.this, "保存成功");
				finish();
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
