/*
 * Entry screen with login and register buttons. Their target activities are named in the login and
 * register raw JSON configs and loaded by class name. On creation it also starts an update check
 * and a network check. It listens for a package-scoped "finishActivity" broadcast, so another
 * screen can close it.
 */
package com.sylefen.manager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.sylefen.cfg.RegisterCfgEntity;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.CheckUpdate;
import com.sylefen.module.task.util.CommonUtils;

/**
 * 登录注册页面
 */
public class LoginOrRegisterActivity extends BaseActivity{
	
	private RelativeLayout rlLogin;
	private RelativeLayout rlRegister;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_or_register);
		
		//初始化view
		initView();
		
		//注册广播
		initBroadcast ();
		
		//检查更新
		new CheckUpdate(LoginOrRegisterActivity.this, "login").StartUpdate();
		new CheckNetwork(LoginOrRegisterActivity.this).CheckNetworkAndSet();
	}

	private void initView() {
		
		rlLogin=(RelativeLayout) findViewById(R.id.rl_login);
		rlLogin.setOnClickListener(new View.OnClickListener () {
			
			@Override
			public void onClick(View v) {
				try
				{
					// The login config is read as plain JSON; only a missing class is caught, so
					// other exceptions from reading or parsing propagate.
					String cfgStr = CommonUtils.getFromRaw (LoginOrRegisterActivity.this, R.raw.login);
					Class clz = Class.forName (JSON.parseObject (cfgStr).getString ("className"));
					Intent loginIntent = new Intent(LoginOrRegisterActivity.this, clz);
					startActivity(loginIntent);
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace ();
				}
			}
		});
		
		rlRegister=(RelativeLayout) findViewById(R.id.rl_register);
		rlRegister.setOnClickListener(new View.OnClickListener () {
			
			@Override
			public void onClick(View v) {
				try
				{
					String cfg = CommonUtils.getFromRaw (LoginOrRegisterActivity.this, R.raw.register);
					// The register config is mapped onto RegisterCfgEntity, of which only the
					// class name is used here.
					RegisterCfgEntity entity = JSON.parseObject (cfg, RegisterCfgEntity.class);
					Class clz = Class.forName (entity.getClassName ());
					Intent intent = new Intent(LoginOrRegisterActivity.this, clz);
					startActivity(intent);
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace ();
				}
				
			}
		});
		
	}

	/**
     * 注册关闭本页面的广播
     */
	private BroadcastReceiver br;
	/**
	 * The receiver is registered here and unregistered in onDestroy, so each created instance
	 * holds exactly one registration.
	 */
	private void initBroadcast ()
	{
		IntentFilter intentFilter = new IntentFilter();
        // The action name is the package constant plus ".finishActivity"; a sender must build the
        // same string.
        intentFilter.addAction(ConstValue.PACKAGE_NAME+".finishActivity");
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	LoginOrRegisterActivity.this.finish();
            }
        };
        registerReceiver(br, intentFilter);
        
    }
	
	/**
     * 在onDestroy()解绑
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // br is set whenever onCreate ran, because initBroadcast registers it there.
        unregisterReceiver(br);
    }
}
