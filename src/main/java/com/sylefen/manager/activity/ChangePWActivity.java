/*
 * Lets the user change their password. submit requires a new password that is non-empty and typed
 * the same twice. It then posts the user id and both passwords, each hashed together with the
 * account name, to ChangePassword.action. A reply of exactly "ok" closes the screen; any other
 * body is reported as a wrong old password.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.MD5;
import com.sylefen.manager.util.ToastUtil;

/** 修改密码: the old password and the new one twice; both go to the server as MD5.getMD5password makes them. */
public class ChangePWActivity extends BaseActivity {
	private EditText etOld, etNew, etAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		etOld = (EditText) findViewById(R.id.et_old_pw);
		etNew = (EditText) findViewById(R.id.et_new_pw);
		etAgain = (EditText) findViewById(R.id.et_again_pw);
	}

	public void submit(View v) {
		String newPw = etNew.getText().toString();
		if (newPw.length() == 0) {
			ToastUtil.show(this, "请输入新密码");
			return;
		}
		// Compared exactly, so a trailing space in one box makes the two entries differ.
		if (!newPw.equals(etAgain.getText().toString())) {
			ToastUtil.show(this, "两次输入的新密码不一致");
			return;
		}
		// Read once and passed to both hash calls, so the old and new hashes use the same account.
		String account = UserInfo.getAccount();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user.userid", UserInfo.getUserId());
		params.addBodyParameter("oldpassword", MD5.getMD5password(account, etOld.getText().toString()));
		params.addBodyParameter("newpassword", MD5.getMD5password(account, newPw));
		HttpUtilsSingleton.getInstance().post("ChangePassword.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				if ("ok".equals(responseInfo.result)) {
					ToastUtil.show(ChangePWActivity.this, "密码修改成功");
					finish();
				} else {
					ToastUtil.show(ChangePWActivity.this, "原密码错误");
				}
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
