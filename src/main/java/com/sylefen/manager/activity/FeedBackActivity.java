/*
 * Sends the user's feedback. submit trims the text, rejects empty text with a toast, and posts it
 * with the user id and channel id to SaveFeedBack.action. Any successful reply, whatever its body,
 * thanks the user and closes the screen.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.ToastUtil;

/** 意见反馈: the user's opinion, sent to the server. */
public class FeedBackActivity extends BaseActivity {
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		etContent = (EditText) findViewById(R.id.et_content);
	}

	public void submit(View v) {
		// The trimmed text is used both for the check and for sending, so leading and trailing
		// spaces never reach the server.
		String content = etContent.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtil.show(this, "请输入反馈内容");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", UserInfo.getUserId());
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("content", content);
		HttpUtilsSingleton.getInstance().post("SaveFeedBack.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				// The body is not inspected, so any 200 reply counts as accepted.
				ToastUtil.show(FeedBackActivity.this, "感谢您的反馈！");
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
