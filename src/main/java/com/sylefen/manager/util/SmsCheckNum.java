/*
 * Drives a "get verification code" button for a phone-number field. A click checks the number
 * locally, then a worker thread asks the server through IsHavingForUser.action whether the number
 * exists and is approved. Based on that reply and on type ("login" or "regeist"), it either
 * requests an SMS code through GetCheckNum.action or reports the account state. All UI changes go
 * through mhandler, which also runs the countdown that keeps the button locked between requests.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SmsCheckNum {
	private Context context;
	private EditText phoneNum;//输入的手机号码
	private Button achieveCheckNum;
	private String type;
	private int delaySendSmsTime = 60;//重新获取验证码最少间隔时间 单位为秒
	private SchoProgress sp;
	
	/**
	 * The constructor attaches the click listener itself. The progress dialog is created once and
	 * reused for every request.
	 */
	public SmsCheckNum(Context _context,EditText _phoneNum,Button CheckNumBtn,String _type){
		context = _context;
		phoneNum = _phoneNum;
		achieveCheckNum = CheckNumBtn;
		type = _type;
		sp = SchoProgress.createDialog(context);
		CheckNumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AchieveCheckNum();
			}
		});
	}
	/**
	 * 获取验证码事件
	 */
	private void AchieveCheckNum(){
		// Empty and malformed numbers are stopped with a toast before any network request is made.
		if(phoneNum.getText().toString().equals("")){
			ToastUtil.show(context, "请输入手机号码！");
		}else if(!IfMatched.isPhoneNumber(phoneNum.getText().toString())){
			ToastUtil.show(context, "请输入有效的手机号！");
		}else if(!new CheckNetwork(context).CheckNetworkAvailable()){
			
		}else{
			sp.show();
			// The server calls run off the main thread, and results reach the UI only as mhandler
			// messages: 0 starts the countdown, 2 means unregistered, 3 already registered, 4
			// awaiting review, and 5 any other reply (the generic error dialog).
			new Thread(){
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("user.username",phoneNum.getText().toString()));
					params.add(new BasicNameValuePair("user.channelid", ConstValue.CHANNEL_ID));
					String result = SendService.receiveData(context,"IsHavingForUser.action",params);
					System.out.println("result  "+result);
					// Calling equals on the literals keeps a null reply from throwing, so null and
					// any unexpected string become message 5.
					if(!"ok".equals(result)&&!"UnRegist".equals(result)&&!"WaitingForCheck".equals(result)){
						mhandler.sendEmptyMessage(5);
						return;
					}
					// The countdown message is posted before the SMS request, so the button locks
					// while that request still runs on this thread.
					if((type.equals("login"))&&(result.equals("ok"))){//登录 手机存在并且审核通过 直接发送验证码
						mhandler.sendEmptyMessage(0);
						getCheckNum();
					}else if((type.equals("login"))&&(result.equals("UnRegist"))){//登录 手机不存在提示进行注册
						mhandler.sendEmptyMessage(2);
					}else if((type.equals("login"))&&(result.equals("WaitingForCheck"))){//登录 手机存在但审核未通过
						mhandler.sendEmptyMessage(4);
					}
					// Each type value selects only one of these two blocks.
					if((type.equals("regeist"))&&(result.equals("ok"))){//注册 手机存在并且审核通过 进行提示直接登录
						mhandler.sendEmptyMessage(3);
					}else if((type.equals("regeist"))&&(result.equals("UnRegist"))){//注册 手机不存在直接发送验证码
						mhandler.sendEmptyMessage(0);
						getCheckNum();
					}else if((type.equals("regeist"))&&(result.equals("WaitingForCheck"))){//注册 手机存在但审核未通过
						mhandler.sendEmptyMessage(4);
					}
				};
			}.start();
		}
	}
	/**
	 * 获取验证码
	 */
	private void getCheckNum(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user.phone",phoneNum.getText().toString()));
		params.add(new BasicNameValuePair("user.channelid", ConstValue.CHANNEL_ID));
		params.add(new BasicNameValuePair("type",type));
		SendService.receiveData(context,"GetCheckNum.action",params);
	}
	/**
	 * Because it is created in a field initializer, the Handler binds to the Looper of the thread
	 * that constructs SmsCheckNum. Construct it on the UI thread so the button and dialog updates
	 * run there.
	 */
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			sp.dismiss();
			switch (msg.what) {
			case 0:
				//开始发送短信时按钮不可点击状态 
				if(delaySendSmsTime>0){
					delaySendSmsTime--;
					achieveCheckNum.setClickable(false);
					achieveCheckNum.setText("已发送短信(" + Integer.toString(delaySendSmsTime) + ")");
					mhandler.sendEmptyMessageDelayed(0,1000);
				}else{//秒为0还原
					delaySendSmsTime = 60;
					achieveCheckNum.setText("重新获取");
					achieveCheckNum.setClickable(true);
				}
				break;
			case 1:
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user.phone",phoneNum.getText().toString()));
				params.add(new BasicNameValuePair("user.channelid", ConstValue.CHANNEL_ID));
				params.add(new BasicNameValuePair("type",type));
				SendService.receiveData(context, "GetCheckNum.action", params);
				
				break;
			case 2:
				SchoDialog dialog = new SchoDialog(context,1,"此帐户不存在，请注册！");
				dialog.show();
				break;
			case 3:
				SchoDialog dialog1 = new SchoDialog(context,1,"此手机号已注册，请直接登录使用！");
				dialog1.show();
				break;
			case 4:
				SchoDialog dialog2 = new SchoDialog(context,1,"此手机号已注册，正在审核中，请等待审核！");
				dialog2.show();
				break;
			default:
				SchoDialog schodialog = new SchoDialog(context,1,"未知错误！");
				schodialog.show();
			}
			
		}
	};
}
