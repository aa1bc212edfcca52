/*
 * Shows a tabbed points introduction inside an ActivityGroup. Tab titles and layout names come
 * from the integral_intro_tabs raw JSON. Each tab gets an indicator inflated from tabmini_integral
 * and content built by a factory that resolves the configured layout name to a resource id at
 * runtime. Any exception while building stops the loop, so no further tabs are added, and its
 * message is logged.
 */
package com.sylefen.manager.activity;

import android.app.ActivityGroup;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.cfg.IntegralIntroTabConfig;
import com.sylefen.module.task.util.CommonUtils;

import java.util.List;

public class IntegralIntroduceActivity extends ActivityGroup
{
    private TabHost tabHost;
    /**
     * One config per tab, in tab order; each title serves as both the visible label and the tab
     * tag.
     */
    private List<IntegralIntroTabConfig> tabConfigList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_introduce);
		BaseActivity.activityInAnim(this);//动画跳转
		
		try
        {
            //将JSON文件反序列化
            String tabConfigStr = CommonUtils.getFromRaw (IntegralIntroduceActivity.this, R.raw.integral_intro_tabs);
            tabConfigList = JSONArray.parseArray (tabConfigStr, IntegralIntroTabConfig.class);
            
            //设置TAB布局
            tabHost = (TabHost)findViewById (R.id.tabhost);
            tabHost.setup();
            // Setting up with the local activity manager ties the tab host to this ActivityGroup.
            tabHost.setup (getLocalActivityManager ());
            
            //设置TAB的文字和布局并加到TAB View中
            //加载布局的Resources对象
            final Resources res = getResources ();
            final String packageName = getPackageName ();
            
            for (int i = 0; i < tabConfigList.size (); i ++){
                // Declared inside the loop as final, so each factory keeps its own tab's config.
                final IntegralIntroTabConfig  tabConfig = tabConfigList.get (i);
                //设置TAB表面的布局
                View tabItemView = LayoutInflater.from (this).inflate (R.layout.tabmini_integral, null);
                TextView tvText = (TextView)tabItemView.findViewById (R.id.tab_label);
                tvText.setText (tabConfig.getTitle ());
                
                //设置TAB的内容
                TabHost.TabContentFactory tcf = new TabHost.TabContentFactory(){
                    @Override
                    public View createTabContent (String tag)
                    {
                        //从配置中读取TAB的布局名
                        String layoutId = tabConfig.getLayoutId ();
                        //根据布局名获得布局ID，再根据布局ID，获得实际的布局文件
                        int id = res.getIdentifier (layoutId, "layout", packageName);
                        return LayoutInflater.from(IntegralIntroduceActivity.this).inflate (id, null);
                    }
                };
                tabHost.addTab (tabHost.newTabSpec (tabConfig.getTitle ()).setIndicator (tabItemView).setContent (tcf));
            }
        }
        catch (Exception e)
        {
            Log.v ("123", e.getMessage ());
        }
	}
	
	/**
	 * Back button handler; finish adds the exit animation.
	 */
	public void fanhui(View view){
		finish();
	}
	
	//点击返回键后动画
	@Override
	public void finish() {
		super.finish();
		BaseActivity.activityOutAnim(this);
	}
}
