/*
 * Reports one viewed course module to SaveHistory.action as a one-element JSON array, together
 * with the current user id and channel id. The post is given no callback, so its outcome is not
 * reported back.
 */
package com.sylefen.manager.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;

public class CourseUtil {
	
	public static final int SUBMIT_HISTORY_DELAY = 15000;
	
	/**
	 * 提交观看历史
	 */
	public static void submitHistory(String actionTime, String moduleId, String courseId) {
		
		// The endpoint takes an array, so one record with actiontime, tableid (the module) and
		// fatherid (the course) is wrapped in it.
		JSONArray dataArray = new JSONArray();
		JSONObject historyObject = new JSONObject();
		historyObject.put("actiontime", actionTime);
		historyObject.put("tableid", moduleId);
		historyObject.put("fatherid", courseId);
		dataArray.add(historyObject);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", UserInfo.getUserId());
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("array", dataArray.toJSONString());
		HttpUtilsSingleton.getInstance().post("SaveHistory.action", params, null);
	}

}
