/*
 * Drives the registration screen: the user enters a nickname, picks a school on
 * RegisterSelectUniversityActivity, enters a phone number, requests an SMS code and submits.
 * Tapping the code button first asks IsHavingForUser.action whether the phone is already known.
 * Only when it is not does it start the 60-second countdown in timerHandler and post
 * GetCheckNum.action. The school pick comes back through onActivityResult, which fills
 * tvUniversity, companyId and schoolId; register() later sends all three. register() checks the
 * fields locally, posts SaveUserVipAndTrial.action and branches on the reply's result field to log
 * in, open the login screen or show the server's reason.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.IfMatched;
import com.sylefen.manager.util.Login;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

public class RegisterActivity extends BaseActivity
{
	/**
	 * Seconds left on the SMS countdown; timerHandler lowers it once per tick and sets it back to
	 * 60 when it reaches zero, so each countdown starts from 60.
	 */
	private int delaySendSmsTime = 60;
	
	private Button btnBack = null;
	private EditText etName = null;
	private EditText etPhoneNum = null;
	private EditText etCheckNum = null;
	private TextView tvUniversity = null;
	private Button btnCheckNum = null;
	private Button btnRegister = null;
	
	/**
	 * Set from the school picker's reply in onActivityResult; they stay 0 until a pick arrives and
	 * register() sends them as they are.
	 */
	private int companyId = 0;
	private int schoolId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requestlogin_zd);
		initView();
	}
	
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		
		etName = (EditText) findViewById(R.id.et_name);
		
		tvUniversity = (TextView) findViewById(R.id.tv_university);
		tvUniversity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The 100 here is the request code; the picker also replies with result code 100,
				// and that is the value onActivityResult tests.
				startActivityForResult(new Intent(RegisterActivity.this, RegisterSelectUniversityActivity.class), 100);
			}
		});
		
		etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		
		etCheckNum = (EditText) findViewById(R.id.et_check_num);
		
		btnCheckNum = (Button) findViewById(R.id.btn_check_num);
		btnCheckNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkRegister();
			}
		});
		
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}
	
	/**
	 * The phone is checked locally before any network call, with separate messages for an empty
	 * and a malformed number; it returns with no toast of its own when CheckNetwork reports no
	 * network.
	 */
	private void checkRegister() {
		if(etPhoneNum.getText().toString().trim().length() == 0) {
			ToastUtil.show(this, "请输入手机号码！");
			return;
		}
		if(!IfMatched.isPhoneNumber(etPhoneNum.getText().toString().trim())) {
			ToastUtil.show(this, "请输入有效的手机号！");
			return;
		}
		if(!new CheckNetwork(this).CheckNetworkAvailable()) {
			return;
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("user.phone", etPhoneNum.getText().toString().trim());
		params.addBodyParameter("user.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("type", "register");
		HttpUtilsSingleton.getInstance().post("IsHavingForUser.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// A reply of "ok" (case ignored) means the number is already registered; any other
				// reply text is taken as free to register.
				if("ok".equalsIgnoreCase(result)) {
					ToastUtil.show(RegisterActivity.this, "此手机号已注册，请直接登录使用！");
				} else if (!timerHandler.hasMessages(0)) {
					// The countdown starts before the code request is sent and does not depend on
					// its reply. A second tap's reply, while it runs, starts neither again.
					timerHandler.sendEmptyMessage(0);
					getCheckNumber();
				}
			}
			
			@Override
			public void onFinish() {}
		});
	}
	/**
	 * Its callbacks are empty, so nothing on screen reflects whether the code was sent; the
	 * countdown is already running whatever the outcome.
	 */
	private void getCheckNumber() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user.phone", etPhoneNum.getText().toString().trim());
		params.addBodyParameter("user.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("type", "register");
		HttpUtilsSingleton.getInstance().post("GetCheckNum.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onStart() {}
			@Override
			public void onFinish() {}
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {}
		});
	}
	
	/**
	 * The progress dialog is created before validation but only shown in onStart, so a failed
	 * check returns without it appearing. Checks run in screen order and stop at the first failure
	 * with a toast; the trimmed nickname must be 1 to 10 characters.
	 */
	private void register() {
		final SchoProgress sp = SchoProgress.createDialog(this);
		sp.setMessage("注册中...");
		
		if(etName.getText().toString().trim().length() == 0) {
			ToastUtil.show(this, "昵称不能为空");
			return;
		}
		if(etName.getText().toString().trim().length() > 10) {
			ToastUtil.show(this, "昵称不能超过10个字");
			return;
		}
		
		// The school is required through the label text, which only onActivityResult fills from
		// the picker.
		if(tvUniversity.getText().toString().trim().length() == 0) {
			ToastUtil.show(this, "请选择学校");
			return;
		}
		
		if(etPhoneNum.getText().toString().trim().length() == 0) {
			ToastUtil.show(this, "电话号码不能为空");
			return;
		}
		
		if(etCheckNum.getText().toString().trim().length() == 0) {
			ToastUtil.show(this, "验证码不能为空");
			return;
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("user.phone", etPhoneNum.getText().toString().trim());// 手机号
		params.addBodyParameter("user.name", etName.getText().toString().trim());// 昵称
		params.addBodyParameter("checkNum", etCheckNum.getText().toString().trim());// 验证码
		params.addBodyParameter("user.channelid", ConstValue.CHANNEL_ID);// 渠道
		params.addBodyParameter("companyId", companyId+"");// 单位
		params.addBodyParameter("schoolId", schoolId+"");// 学校
		params.addBodyParameter("schoolName", tvUniversity.getText().toString().trim());// 学校
		params.addBodyParameter("type", "register");// 注册类型
		
		HttpUtilsSingleton.getInstance().post("SaveUserVipAndTrial.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onStart() {
				sp.show();
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				sp.dismiss();
			}
			
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if(TextUtils.isEmpty(result)) {
						ToastUtil.show(RegisterActivity.this, "注册失败，请重新尝试");
						return;
					}
					// The reply is decoded with StringUtil.decodeUtf8 and parsed as JSON with
					// "result" and "reason". A missing "result" makes equals throw; that is caught
					// below and ends in the same generic toast as an unknown value.
					final JSONObject jsonObject = JSONObject.parseObject(StringUtil.decodeUtf8(result));
					if(jsonObject.getString("result").equals("success")) { // 登陆
						final SchoDialog dialog = new SchoDialog(RegisterActivity.this, 1, jsonObject.getString("reason"));
						dialog.setOkListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								// Logs in with the phone number and the SMS code, passing an empty
								// string as the middle argument.
								Login lg = new Login(RegisterActivity.this, etPhoneNum.getText().toString().trim(), "", etCheckNum.getText().toString().trim());
								lg.login();
								
								dialog.dismiss();
							}
						});
						dialog.show();
					} else if(jsonObject.getString("result").equals("WaitingForCheck")) { // 跳登陆界面
						final SchoDialog dialog = new SchoDialog(RegisterActivity.this, 1, jsonObject.getString("reason"));
						dialog.setOkListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								// OK opens the login screen on top; this screen is not finished
								// here.
								Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
								RegisterActivity.this.startActivity(intent);
								dialog.dismiss();
							}
						});
						dialog.show();
					} else if(jsonObject.getString("result").equals("fail")) { // 弹窗提示
						new SchoDialog(RegisterActivity.this, 1, jsonObject.getString("reason")).show();
					} else {
						ToastUtil.show(RegisterActivity.this, "注册失败，请重新尝试");
					}
				} catch(Exception e) {
					ToastUtil.show(RegisterActivity.this, "注册失败，请重新尝试");
				}
			}
			
			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
				ToastUtil.show(RegisterActivity.this, "注册失败，请重新尝试");
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The countdown ends with the screen.
		timerHandler.removeMessages(0);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the code RegisterSelectUniversityActivity passes to setResult; requestCode is
		// not checked.
		if(resultCode == 100) { // 单位选择
			// A null data throws inside getStringExtra and is swallowed, so the earlier pick stays
			// in place.
			try {
				tvUniversity.setText(data.getStringExtra("name"));
				companyId = data.getIntExtra("companyId", 0);
				schoolId = data.getIntExtra("schoolId", 0);
			} catch(Exception e) {}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Trace: the first tick lowers 60 to 59, shows (59), disables the button and posts itself one
	 * second later; the 60th tick shows (0); the 61st finds 0, resets to 60 and re-enables the
	 * button, about a minute after the start. Between ticks exactly one message 0 is queued, which
	 * is what checkRegister's hasMessages test sees.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (delaySendSmsTime > 0) {
				delaySendSmsTime--;
				btnCheckNum.setClickable(false);
				btnCheckNum.setText("已发送短信("
						+ Integer.toString(delaySendSmsTime) + ")");
				timerHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				delaySendSmsTime = 60;
				btnCheckNum.setText("重新获取");
				btnCheckNum.setClickable(true);
			}
		}
	};
	
}
