/*
 * Builds the study home screen from the study_pager raw JSON. Each entry becomes a segment button
 * titled from the config, plus a fragment instantiated by reflection from its class name and shown
 * in a ViewPager. Button ids are set to each entry's index, so the segmented group and the pager
 * stay in step by passing indexes both ways: checking a button selects that page, and selecting a
 * page checks that button. finish plays the shared exit animation after the base call.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.cfg.StudyPager;
import com.sylefen.manager.study.StudyFragmentAdapter;
import com.sylefen.module.task.util.CommonUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity2 extends FragmentActivity {

	private SegmentedGroup segmentedGroup;
	//页面切换
	private ViewPager mViewPager;
	/**
	 * Parsed page configs in display order; their indexes double as button ids and page positions.
	 */
	private List <StudyPager> pagers;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置界面切换动画
		BaseActivity.activityInAnim(this);
		setContentView(R.layout.homepage_study);
		
		initPagerCfg();
		initView();
	}

	private void initPagerCfg() {
		String cfg = CommonUtils.getFromRaw(this, R.raw.study_pager);
		pagers = JSONArray.parseArray(cfg,StudyPager.class);
	}
	
	private void initView() {
		// The start page defaults to index 1; an entry whose currentItem is "1" overrides it, and
		// the last such entry wins.
		int pagerCurrent = 1;
		mViewPager = (ViewPager)findViewById(R.id.mViewPager);
		segmentedGroup = (SegmentedGroup)findViewById(R.id.segmented);
		
		//设置颜色
		segmentedGroup.setTintColor(getResources().getColor(R.color.study_home_segmented_font_fg),getResources().getColor(R.color.study_home_segmented_font_selected_fg));
		
		for (int i=0 ; i<pagers.size() ; i++) {
			StudyPager pager = pagers.get(i);
			addButton(segmentedGroup,pager.getTitle(),i);
			if (pager.getCurrentItem()!=null&&pager.getCurrentItem().equals("1")) {
				pagerCurrent = i;
			}
			try {
				// A class that can't be loaded or instantiated is logged, and no fragment is added
				// for it.
				Class<Fragment> clz = (Class<Fragment>)Class.forName(pager.getFragmentClass());
				fragments.add(clz.newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id equals the page index because addButton used the loop index as
				// the view id.
				mViewPager.setCurrentItem(checkedId);
			}
		});
		
		StudyFragmentAdapter adapter = new StudyFragmentAdapter(getSupportFragmentManager(),fragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setOffscreenPageLimit(pagers.size());  //adapter初始化时创建全部页面
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {  
            @Override  
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
            {  
            	  
            }  
  
            @Override  
            public void onPageSelected(int index) 
            {  
               // Keeps the segment highlight in step when the user swipes between pages.
               segmentedGroup.check(index);
            }  
  
            @Override  
            public void onPageScrollStateChanged(int state) 
            {  
                  
            }  
        });  
        
        // The button is checked first and the page set afterwards, so both start on the same
        // index.
        segmentedGroup.check(pagerCurrent);
        mViewPager.setCurrentItem(pagerCurrent);
	}

	private void addButton(SegmentedGroup group,String title,int id) {
		// The button is inflated with no parent; updateBackground runs after each add so the
		// segment shapes are redrawn for the new button count.
		RadioButton radioButton = (RadioButton)getLayoutInflater().inflate(R.layout.radio_button_item, null);
		radioButton.setId(id);
		radioButton.setText(title);
		group.addView(radioButton);
		group.updateBackground();
	}
	
	/**
	 * 去搜索页面
	 */
	public void goSearchActivity(View v){
		try {
			// Start failures are logged rather than thrown, so a tap never ends this screen.
			Intent intent = new Intent(this,StudyMapActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**去下载页面*/
	public void download(View v) {
		try {
			Intent intent = new Intent(this,DownlloadMainActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出界面动画
	 */
	@Override
	public void finish() {
		super.finish();
		BaseActivity.activityOutAnim(this);
	}
	
}
