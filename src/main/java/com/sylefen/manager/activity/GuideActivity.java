/*
 * Shows a splash screen, then routes once a message reaches its handler. On the first launch for
 * the current ConstValue.VERSION it shows swipeable what's-new pages; if a login is stored it
 * opens TabManager; otherwise it opens the class named in the guide_jump raw config. Meanwhile a
 * background thread downloads the tag list for ConstValue.CHANNEL_ID into the local tag table, and
 * LogService is started. The what's-new pages call back through OnViewChange, which moves the page
 * indicator dot and, once the user swipes past the last page, leads to the login-or-register
 * target.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.data.DBTagHelper;
import com.sylefen.manager.listener.OnViewChangeListener;
import com.sylefen.manager.service.LogService;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.view.MyScrollLayout;
import com.sylefen.module.task.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 引导页
 * 
 */
public class GuideActivity extends BaseActivity implements OnViewChangeListener
{
	/**
	 * Number of what's-new pages, taken from the scroll layout's children; it is also the length
	 * of imgs.
	 */
	private int count;
	private LinearLayout pointLLayout;
	private int currentItem; // 当前图片的索引号
	private ImageView[] imgs; // 定义数组来存放图片
	private MyScrollLayout mScrollLayout;
	/**
	 * Value of the "flag" extra; only "new_course_notication" changes behaviour, by skipping the
	 * splash delay.
	 */
	private String intentFlag;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.setHasInAnim(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		intentFlag = getIntent().getStringExtra("flag");//收到课程通知时立即跳转
		
		//2秒后就点进首页或登录注册页面
		if("new_course_notication".equals(intentFlag)){
			// A course notification routes at once; any other or missing flag waits 2000 ms before
			// routing.
			handler.sendEmptyMessage(1);
		}else{
			handler.sendEmptyMessageDelayed(1, 2000);
		}
		
		initService();
		GetTag();
	}

	@Override
	protected void onDestroy()
	{
		// Back during the 2 s wait: no home or login screen opens after the user left.
		handler.removeMessages(1);
		super.onDestroy();
	}

	private void initService()
	{
		Intent logIntent = new Intent(this, LogService.class);
		startService(logIntent);
	}

	private void GetTag()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair(
						"maincontent.channelid",
						ConstValue.CHANNEL_ID));
				String result = SendService
						.receiveData(GuideActivity.this, "QueryTag.action",
								param);
				// The server reply is UTF-8 decoded before being parsed as a JSON array of tag
				// strings.
				result = StringUtil.decodeUtf8(result);

				try
				{
					DBTagHelper dao = new DBTagHelper(GuideActivity.this);
					JSONArray jsonarry = new JSONArray(result);
					// An empty array leaves the stored tags untouched; a non-empty one such as
					// ["a","b"] clears the table and then saves "a" and "b" in order.
					if (jsonarry.length() > 0)
					{
						dao.deleteAll();
						for (int i = 0; i < jsonarry.length(); i++)
						{
							String title = jsonarry.getString(i);
							dao.save(title);
						}
					}
					dao.close();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 1)
			{
				// The flag is keyed by the version constant, so each new value shows the
				// what's-new pages once more; it is written false before the pages appear.
				SharedPreferences firstUsed = getSharedPreferences("firstused",0);
				Boolean firstLaunch = firstUsed.getBoolean(ConstValue.VERSION, true);// 第一次启动的标志
				if (firstLaunch)
				{
					SharedPreferences.Editor editor = firstUsed.edit();
					editor.putBoolean(ConstValue.VERSION, false);// 把第一次启动改为false
					editor.commit();
					setContentView(R.layout.whats_new);
					initWelcomeView();
				}
				else
				{
					// Any missing value counts as logged out, because the defaults "", "0" and 0
					// all fail this check.
					SharedPreferences personal = getSharedPreferences( "personal", 0);
					if (personal.getString(
							"username", "").equals("")
							|| personal.getString(
									"userID","0").equals("0") ||
							   personal.getLong("encode", 0)==0)
					{
						loginOrRegister();
					}
					else
					{
						// 已登录，直接点到首页
						Intent intent = new Intent(GuideActivity.this, TabManager.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}
	};
	
	/**跳转到登录注册界面*/
	private void loginOrRegister(){
		// The target activity comes from the "className" field of the raw JSON; if reading,
		// parsing or class loading throws, the exception is swallowed and this screen stays open.
		try
		{
			//获得配置文件的内容
			String cfg = CommonUtils.getFromRaw (GuideActivity.this, R.raw.guide_jump);
			//跳转到配置中的类
			Class clz = Class.forName(JSON.parseObject (cfg).getString ("className"));
			Intent intent = new Intent (GuideActivity.this, clz);
			startActivity (intent);
			finish ();
		} catch (Exception e){
		}
	}

	/**
	 * 初始化界面
	 */
	private void initWelcomeView()
	{
		mScrollLayout = (MyScrollLayout)findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout)findViewById(R.id.llayout);
		// Precondition: the dot layout must hold at least as many ImageView children as there are
		// pages; a disabled dot marks the current page.
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++)
		{
			imgs[i] = (ImageView)pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}
		currentItem = 0;
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
	}

	/**
	 * 当做具体操作时，把相应的图片点改变
	 */
	public void OnViewChange(int position)
	{
		// Swiping beyond the last page, e.g. position 3 with count 3, opens the login-or-register
		// target, and the range check below then returns.
		if (position > count-1)
		{
			loginOrRegister();
		}
		// 传过来的值不能小于0且不能大于图片总数
		if (position < 0 || position > count - 1 || currentItem == position)
		{
			return;
		}
		// The old dot is re-enabled and the new one disabled, so exactly one dot shows as current.
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}

}
