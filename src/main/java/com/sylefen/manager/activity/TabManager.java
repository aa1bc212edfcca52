/*
 * Builds the main tab screen from the JSON array in raw/main_tabs: for each entry a fresh
 * tabmini_integral view is inflated and labelled with "title", which also tags the tab, and
 * "className" is loaded by reflection as the tab's content activity. An entry whose class is not
 * found is logged and skipped, so the remaining tabs still appear.
 */
package com.sylefen.manager.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylefen.module.task.util.CommonUtils;

/**
 * The main screen after sign-in: one tab per entry of raw/main_tabs (title, className).
 */
public class TabManager extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_manager);
		TabHost tabHost = getTabHost();
		JSONArray tabs = JSONArray.parseArray(CommonUtils.getFromRaw(this, R.raw.main_tabs));
		for (int i = 0; i < tabs.size(); i++) {
			JSONObject tab = tabs.getJSONObject(i);
			try {
				View indicator = LayoutInflater.from(this).inflate(R.layout.tabmini_integral, null);
				((TextView) indicator.findViewById(R.id.tab_label)).setText(tab.getString("title"));
				// className must be a fully qualified class name for Class.forName to find it.
				Intent content = new Intent(this, Class.forName(tab.getString("className")));
				tabHost.addTab(tabHost.newTabSpec(tab.getString("title")).setIndicator(indicator).setContent(content));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
