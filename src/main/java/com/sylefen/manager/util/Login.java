/*
 * Runs the account login flow. login() shows a progress dialog and sends the credentials from a
 * background thread, and a Handler then decides the outcome on the thread that built this object.
 * On success it stores the user id, the match code and a derived code, fetches and saves the
 * personal profile, opens TabManager and finishes the caller. Every failure path dismisses the
 * progress dialog and shows a SchoDialog. The context must be an Activity, because it is cast to
 * one when finishing and is used to show dialogs.
 */
package com.sylefen.manager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.activity.VoucherCenterActivity;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 帐号登录
 *
 */
public class Login {
	
	private Context context;
	private SchoProgress sp;
	
	private String username;   //帐号
	private String password;   //密码
	/**
	 * Verification code, sent only when the password is empty.
	 */
	private String checkNum;
	
	public Login(Context context, String username, String password, String checkNum) {
		this.context = context;
		this.username = username;
		this.password = password;
		this.checkNum = checkNum;
		// Created once so that login() shows the same dialog that whichever result branch later
		// dismisses.
		sp = SchoProgress.createDialog(context);
	}

	public void login() {
		sp.show();

		// The network call runs off the calling thread, and its result comes back through handler
		// instead of touching views here.
		new Thread() {

			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("user.username", username));
				
				// An empty password switches to code login with nopassword=yes. Otherwise the
				// password is hashed together with the username, and the fixed check number "8888"
				// is sent instead.
				if (StringUtils.isEmpty(password)) {
					list.add(new BasicNameValuePair("nopassword", "yes"));
					list.add(new BasicNameValuePair("checkNum", checkNum));
				} else {
					String realPassword = MD5.getMD5password(username, password);
					list.add(new BasicNameValuePair("user.password", realPassword));
					list.add(new BasicNameValuePair("checkNum", "8888"));
				}
				String result = SendService.receiveData(context, "LoginCheckNum.action", list);
			
				String content = StringUtil.decodeUtf8(result);
				Message msg = new Message();
				msg.obj = content;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs Login, so the
	 * constructor must run on a thread with a looper, normally the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				// Defaults: a reply without "logintyle" counts as "error", and userId 0 keeps the
				// success branch from running.
				String result = "error";
				String errorStr = "";
				String matchCode = "";
				int userId = 0;

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject((String) msg.obj);

					if (jsonObject.has("logintyle")) {
						result = jsonObject.getString("logintyle");
					}

					if (jsonObject.has("userid")
							&& !((String) jsonObject.get("userid")).equals("")) {
						userId = jsonObject.getInt("userid");
					}

					if (jsonObject.has("errorstr")) {
						errorStr = (String) jsonObject.get("errorstr");
					}
					
					if (jsonObject.has("matchcode")) {
						matchCode = jsonObject.getString("matchcode");
					}
				} catch (JSONException e) {
					// 返回的不是JSON时，直接作为结果
					result = (String) msg.obj;
				}

				if (result.equals("error")) { //登陆失败
					sp.dismiss();
					
					int errorType = -99;//错误类型
					// When the reply was not JSON, jsonObject is still null, so reading errortype
					// throws outside this catch and the outer catch shows the generic failure
					// dialog.
					try {
						errorType = jsonObject.getInt("errortype");
					} catch (JSONException e) {}
					
					// errortype 0 shows the server message with an OK action that saves the
					// username and opens VoucherCenterActivity. Other types show the message, or a
					// generic one when it is blank.
					if (errorType == 0) {
						final SchoDialog dialog = new SchoDialog(context, errorStr);
						dialog.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 记录用户名
								SchoSet.set(context, "username", username);
								Intent intent = new Intent(context, VoucherCenterActivity.class);
								context.startActivity(intent);
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						if (errorStr != null && errorStr.trim().length() > 0) {
							new SchoDialog(context, 1, errorStr).show();
						} else {
							new SchoDialog(context, 1, "登录失败，请重新尝试").show();
						}
					}
				} else if (result.equals("ok") && userId > 0) { //登陆成功
					
					//储存信息
					SchoSet.set(context, "username", username);
					
					SchoSet.set(context, "matchcode", matchCode);
					// Integer.parseInt throws on an empty or non-numeric matchcode or CHANNEL_ID,
					// and the outer catch then shows the failure dialog.
					SchoSet.set(context, "encode", encode(userId,Integer.parseInt(ConstValue.CHANNEL_ID),Integer.parseInt(matchCode)));
					SchoSet.set(context, "userID", Integer.toString(userId));
					
					//请求个人信息接口
					RequestParams params = new RequestParams();
					params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
				    params.addBodyParameter("userid", Integer.toString(userId));
					// onFinish dismisses the progress dialog for both the success and failure
					// outcomes of the profile request.
					HttpUtilsSingleton.getInstance().post("QueryPersonalInfo_1", params, new RequestCallbackEx<String>() {
						
						@Override
						public void onFinish() {
							sp.dismiss();
						}
	        			
						@Override
						public void onYes(ResponseInfo<String> responseInfo) {
							
							try {
								String result = responseInfo.result;
		        				// An empty profile reply, or any failure while parsing or saving
		        				// it, clears the stored personal info so that no half-saved login
		        				// remains.
		        				if (TextUtils.isEmpty(result)) {
		        					//请求个人信息失败，清除个人信息
									AppUtil.clearPersonalInfo(context);
		        					new SchoDialog(context, 1, "登录失败，请重新尝试").show();
		        				} else {
		        					result = StringUtil.decodeUtf8(result);
		        					
		        					//请求个人信息成功
		        					JSONObject jsonObject = new JSONObject(result);
		        					
		        					//保存到配置文件
		        					SchoSet.set(context , "name", jsonObject.getString("name"));	//姓名
		        					SchoSet.set(context , "sex",  jsonObject.getString("sex"));	//性别
		        					SchoSet.set(context , "job",  jsonObject.getString("job"));	//职务
		        					SchoSet.set(context , "company", jsonObject.getString("company"));		//公司
		        					SchoSet.set(context , "department", jsonObject.getString("department"));	//部门
		        					SchoSet.set(context , "headurl"  , jsonObject.getString("headurl"));	//头像地址
		        					SchoSet.set(context , "email" , jsonObject.getString("email"));		//邮箱
		        					SchoSet.set(context , "companyID"  , jsonObject.getInt("companyid"));	//公司ID号
		        					SchoSet.set(context , "userid"  , jsonObject.getString("userid"));		//用户ID
		        					SchoSet.set(context , "matchcode"  , jsonObject.getString("matchcode"));	//校验吗
		        					SchoSet.set(context , "signatrue", jsonObject.getString("signatrue")); //个性签名
		        					
		        					// Clears the in-memory user cache so later reads pick up the
		        					// values just saved.
		        					UserInfo.clearUserInfo(); //清除用户信息缓存
		        					
		        					//关闭引导界面
		        					Intent finishGuideIntent = new Intent();
		        					// The action string is prefixed with the package name, so only
		        					// receivers registered for this exact action, such as the
		        					// guide screens, close.
		        					finishGuideIntent.setAction(ConstValue.PACKAGE_NAME + ".finishActivity");
		        					context.sendBroadcast(finishGuideIntent);
		        					
		        					//进入主界面
		        					Intent intent = new Intent(context, TabManager.class);
		        					context.startActivity(intent);
		        					
		        					// 结束本Activity
		        					((Activity)context).finish();
		        				}
							} catch (Exception e) {
								//请求个人信息失败，清除个人信息
								AppUtil.clearPersonalInfo(context);
								new SchoDialog(context, 1, "登录失败，请重新尝试").show();
							}
						}
						
						@Override
						public void onNo(HttpException error, String msg) {
							//请求个人信息失败，清除个人信息
							AppUtil.clearPersonalInfo(context);
							new SchoDialog(context, 1, "登录失败，请重新尝试").show();
							super.onNo(error, msg);
						}
					});
				
				} else if (result.equals("connection interruption")) { //连接中断
					sp.dismiss();
					new SchoDialog(context, 1, "当前网络连接不稳定...请稍后重试").show();
				}else { //访问失败
					sp.dismiss();
					new SchoDialog(context, 1, "登录失败，请重新尝试").show();
				}
			} catch (Exception e) {
				sp.dismiss();
				new SchoDialog(context, 1, "登录失败，请重新尝试").show();
			}
		};
	};
	
	/*
	 * 交错组合 userid 与 (channelid << 24 | match) 的各位，再交换高低32位
	 */
	public static long encode(int userid,int channelid,int match){
		// Channelid shifted up 24 bits is ORed onto match. Bits of match above 23 therefore
		// overlap channelid, and bits of channelid above 7 are dropped.
		int classer=match;
		classer|=channelid<<24;
		long i = 0;
		// Each of the 32 passes appends userid's lowest bit and then classer's, so userid bit k
		// ends at position 63-2k and classer bit k at 62-2k. Every bit is read once, so the
		// sign-extending >> does not affect the result. Example: encode(1, 0, 0) sets only bit 63.
		for (int j=0;j<32;j++) {
			i<<=1;
			i|=userid&1;
			userid>>=1;
			i<<=1;
			i|=classer&1;
			classer>>=1;
		}
		// Swapping the 32-bit halves moves bit 63 to bit 31, so encode(1, 0, 0) returns
		// 2147483648. encode(0, 0, 1) goes from bit 62 to bit 30, returning 1073741824.
		i=(i<<32)|(i>>>32);
		return i;
	}
}
