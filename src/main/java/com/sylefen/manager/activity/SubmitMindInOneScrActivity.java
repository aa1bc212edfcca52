/*
 * Posts a user comment on a course. submit trims the text and stops with a toast when it is empty
 * or longer than 240 characters; otherwise a background thread sends it with
 * SendService.receiveData to SaveNote.action and reports to the handler, 1 for a reply of exactly
 * "ok" and 0 for anything else. On 1 the screen returns result code 1 and closes; on 0 it toasts
 * and stays open with the text still in the field.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/** Writes a comment (1 to 240 characters) on a course (extras module_id, module_content_ID), then goes back. */
public class SubmitMindInOneScrActivity extends BaseActivity {
	private EditText mind;

	/**
	 * Created while the activity is constructed on the main thread, so the toast and finish in
	 * handleMessage run there rather than on the sender thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ToastUtil.show(SubmitMindInOneScrActivity.this, "发表成功");
				setResult(1);
				finish();
			} else {
				ToastUtil.show(SubmitMindInOneScrActivity.this, "发表失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_mind);
		mind = (EditText) findViewById(R.id.mind);
	}

	public void submit(View v) {
		final String text = mind.getText().toString().trim();
		if (text.length() == 0) {
			ToastUtil.show(this, "评论不能为空");
			return;
		}
		// length counts UTF-16 units, so 240 Chinese characters pass and 241 are refused.
		if (text.length() > 240) {
			ToastUtil.show(this, "评论字数最多为240个");
			return;
		}
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("notes.channelid", ConstValue.CHANNEL_ID));
				params.add(new BasicNameValuePair("notes.tableId", getIntent().getStringExtra("module_id")));
				params.add(new BasicNameValuePair("notes.userid", UserInfo.getUserId()));
				params.add(new BasicNameValuePair("notes.content", text));
				params.add(new BasicNameValuePair("notes.fatherid", getIntent().getStringExtra("module_content_ID")));
				params.add(new BasicNameValuePair("notes.tonoteid", "0"));
				String reply = SendService.receiveData(SubmitMindInOneScrActivity.this, "SaveNote.action", params);
				// A null reply also counts as failure, since "ok".equals(null) is false.
				handler.sendEmptyMessage("ok".equals(reply) ? 1 : 0);
			}
		}.start();
	}

	public void back(View v) {
		finish();
	}
}
