/*
 * Lets the user pick a school and returns the choice to the caller with result code 100 and the
 * extras name, companyId and schoolId. Two lists are cached in files under ConstValue.SCHO_TEMP:
 * the full list and a hot list. Each file holds a version number on its first line, followed by
 * the JSON array. On start each file's version is sent in a GET; a reply with code 200 overwrites
 * that file, and when the request finishes the array is reloaded from the file. refreshData shows
 * nothing until both arrays are loaded, then shows the hot list for an empty search box or the
 * full list filtered by name.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.adapter.RegisterUniversityListViewAdapter;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 注册-选择大学
 */
public class RegisterSelectUniversityActivity extends BaseActivity {
	/**
	 * The file names are hash codes of the package name plus a suffix, so they depend on the
	 * package name; the two suffixes keep the full and hot caches apart.
	 */
	private static String UNIVERSITY_DATA_PATH = ConstValue.SCHO_TEMP + (ConstValue.PACKAGE_NAME + "university").hashCode();
	private static String UNIVERSITY_HOT_DATA_PATH = ConstValue.SCHO_TEMP + (ConstValue.PACKAGE_NAME + "university_hot.data").hashCode();
	
	private Button btnBack = null;
	private EditText etSearch = null;
	private TextView tvTitle = null;
	private ListView lvUniversity = null;
	
	private RegisterUniversityListViewAdapter adapter = null;
	
	/**
	 * Both stay null until onFinish loads them from the cache files; refreshData treats null as
	 * not loaded yet.
	 */
	private JSONArray universityArray = null;
	private JSONArray universityHotArray = null;
	
	/**
	 * The adapter holds this same instance, so refreshData changes its contents in place rather
	 * than replacing it.
	 */
	private JSONArray searchResultArray = new JSONArray();
	
	private SchoProgress sp,spHot;
	
	File universityDataFile = null;
	File universityHotDataFile =null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_select_university);
		initView();
		initData();
	}

	private void initView() {
		sp = SchoProgress.createDialog(RegisterSelectUniversityActivity.this);
		spHot = SchoProgress.createDialog(RegisterSelectUniversityActivity.this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterSelectUniversityActivity.this.finish();
			}
		});
		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change filters again; before both lists are loaded the call returns at
				// once.
				refreshData();
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		lvUniversity = (ListView) findViewById(R.id.lv_university);
		adapter = new RegisterUniversityListViewAdapter(this, searchResultArray);
		lvUniversity.setAdapter(adapter);
		lvUniversity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Items are the JSONObjects in searchResultArray. getIntValue gives 0 for a
					// missing key, so a school without companyId comes back as 0, and its "id"
					// becomes schoolId.
					JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
					Intent intent = new Intent();
					intent.putExtra("name", jsonObject.getString("name"));
					intent.putExtra("companyId", jsonObject.getIntValue("companyId"));
					intent.putExtra("schoolId", jsonObject.getIntValue("id"));
					setResult(100, intent);
					RegisterSelectUniversityActivity.this.finish();
				} catch(Exception e) {}
			}
		});
		
		// Neither list is loaded yet at this point, so this call returns without effect; the list
		// is filled from the onFinish callbacks.
		refreshData();
	}
	
	private void initData()  {
		universityDataFile = new File(UNIVERSITY_DATA_PATH);
		universityHotDataFile = new File(UNIVERSITY_HOT_DATA_PATH);
		
		// The version comes from the cache file's first line, or 0 when there is no file; a first
		// line of "3" requests school/3. A reply with code 210 leaves the cache as it is, while
		// code 200 carries fresh data.
		HttpUtilsSingleton.getInstance().get(UrlUtil.preNewUrl("school/"+getCurrentVersion(universityDataFile)), new RequestCallbackEx<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				sp.show();
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if(!TextUtils.isEmpty(result)) {
						final JSONObject jsonObject = JSONObject.parseObject(StringUtil.decodeUtf8(result));
						saveUniversity(jsonObject,universityDataFile);
					    
					}
				}catch(Exception e) {
					ToastUtil.show(RegisterSelectUniversityActivity.this, "获取学校数据失败");
				}
				
			}
			
			@Override
			public void onFinish() {
				sp.dismiss();
				// Reloads from the file even when nothing new was saved, so the previously cached
				// list is what gets shown.
				universityArray = getUniversity(universityDataFile);
				refreshData();
			}
		});
		
		HttpUtilsSingleton.getInstance().get(UrlUtil.preNewUrl("school/hot/"+getCurrentVersion(universityHotDataFile)), new RequestCallbackEx<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				spHot.show();
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if(!TextUtils.isEmpty(result)) {
						final JSONObject jsonObject = JSONObject.parseObject(StringUtil.decodeUtf8(result));
						saveUniversity(jsonObject,universityHotDataFile);
					    
					}
				}catch(Exception e) {
					ToastUtil.show(RegisterSelectUniversityActivity.this, "获取热门学校数据失败");
				}
				
			}
			
			@Override
			public void onFinish() {
				spHot.dismiss();
				universityHotArray = getUniversity(universityHotDataFile);
				refreshData();
			}
		});
		
	}
	
	/**
	 * Both onFinish callbacks call this; whichever finishes first returns early, and the second
	 * one fills the list.
	 */
	private void refreshData() {
		if(universityArray == null || universityHotArray == null) {
			return;
		}
		
		JSONArray resultArray;
		if(etSearch.getText().toString().trim().length() == 0) {
			tvTitle.setText("热门大学");
			tvTitle.setTextColor(Color.parseColor("#01ba3a"));
			resultArray = getUniversityArray(true, null);
		} else {
			tvTitle.setText("以下是搜索结果");
			tvTitle.setTextColor(Color.parseColor("#9a9a9a"));
			resultArray = getUniversityArray(false, etSearch.getText().toString().trim());
		}
		
		searchResultArray.clear();
		searchResultArray.addAll(resultArray);
		adapter.notifyDataSetInvalidated();
	}
	
	private JSONArray getUniversityArray(boolean isHot,String keyWords) {
		JSONArray resultArray;
		if(isHot) {
			// The hot list is returned as is, not copied; refreshData copies its elements into
			// searchResultArray.
			resultArray = universityHotArray;
		} else {
			resultArray = new JSONArray();
			for(int i = 0; i < universityArray.size(); i++) {
				JSONObject jsonObject = universityArray.getJSONObject(i);
				// A case-sensitive substring match through String.contains, skipping entries with
				// no "name"; the keyword "Art" matches "Art Institute" but not "art school".
				if(jsonObject.containsKey("name") && jsonObject.getString("name").contains(keyWords)) {
					resultArray.add(jsonObject);
				}
			}
		}
		return resultArray;
	}
	
	private void saveUniversity(JSONObject resultJsonObject,File file) {

		try {
			int code = resultJsonObject.getIntValue("code");
			// Code 210 writes nothing, so the existing file and its version are kept.
			if(code == 210) {

			}else if(code == 200) {
				JSONObject result = resultJsonObject.getJSONObject("result");
				int version = result.getIntValue("version");
				JSONArray dataArray;
				// Full-list replies carry "schools" and hot-list replies carry "hots", so this one
				// writer serves both files.
				if(result.containsKey("schools")) {
					dataArray = result.getJSONArray("schools");
				}else {
					dataArray = result.getJSONArray("hots");
				}
				
				BufferedWriter bw = null;
				try {
					bw = new BufferedWriter(new FileWriter(file));
					// getCurrentVersion reads this layout back from the first line, and
					// getUniversity reads the array from the rest.
					bw.write(String.valueOf(version));
					bw.newLine();
					bw.write(dataArray.toJSONString());
					
					bw.flush();
				}finally {
					if(bw != null) {
						bw.close();
					}
				}
			}
		}catch(Exception e) {

		}
	}
	
	/**
	 * Returns 0 when the file is absent, so a first run sends version 0 in the request path.
	 */
	private int getCurrentVersion(File file) {
		int version = 0;
		if(file != null && file.exists()) {
			FileReader fr = null;
			try {
				fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				
				String st = br.readLine();
				version = Integer.valueOf(st);
			}catch(IOException e) {
				e.printStackTrace();
			}finally {
				if(null != fr) {
					try {
						fr.close();
					}catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return version;
	}
	
	/**
	 * Returns null when there is no file or reading throws an IOException; a null array keeps
	 * refreshData from showing anything.
	 */
	private JSONArray getUniversity(File file) {
		JSONArray universityArr = null;
		if(file != null && file.exists()) {
			FileReader fr = null;
			try {
				fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				
				// Skips the version line; the remaining lines are joined without separators, and
				// the array is written on a single line anyway.
				br.readLine();
				StringBuilder sb = new StringBuilder();
				String st = null;
				while((st = br.readLine()) != null) {
					sb.append(st);
				}
				universityArr = JSONArray.parseArray(sb.toString());
			}catch(IOException e) {
				e.printStackTrace();
			}finally {
				if(null != fr) {
					try {
						fr.close();
					}catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return universityArr;
	}
	
	
}
