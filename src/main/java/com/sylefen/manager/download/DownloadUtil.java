package com.sylefen.manager.download;

import java.util.Map;

public class DownloadUtil {

	/** The course of a course row's map (the keys the list adapters fill). */
	public static Course getCourseFromMap(Map<String, String> map) {
		Course course = new Course();
		course.setAbilityname(map.get("abilityTag"));
		course.setName(map.get("moduleTag"));
		course.setTitle1(map.get("maintitle"));
		course.setTitle2(map.get("subtitle"));
		course.setContent(map.get("content"));
		course.setImageUrl(map.get("extraImgUrl"));
		course.setDatetime(map.get("time"));
		course.setNotes(map.get("note_count"));
		course.setFavorite(map.get("favo_count"));
		course.setTableId(map.get("module_id"));
		course.setUrl(map.get("module_content_url"));
		course.setCourseId(map.get("module_content_ID"));
		course.setMaximageurl(map.get("maximageurl"));
		course.setVideourl(map.get("videourl"));
		course.setRemarks(map.get("remarks"));
		course.setIntroduce(map.get("introduce"));
		course.setOrderdiy(map.get("orderdiy"));
		return course;
	}
}
