/*
 * Builds Course objects for DownloadManager from the two shapes courses arrive in: a course-row
 * map of strings and a task lesson node.
 */
package com.sylefen.manager.download;

import com.sylefen.module.task.entity.TaskNode;
import com.sylefen.module.task.entity.TaskNodeContent;

import java.util.Map;

public class DownloadUtil {

	/** The course of a course row's map (the keys the list adapters fill). */
	public static Course getCourseFromMap(Map<String, String> map) {
		// A missing key leaves that field null; e.g. a row without "videourl" makes
		// DownloadManager fall back to the row's pictures.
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

	/** The course of a task's lesson node, under the node's content id (as the lesson page names it). */
	public static Course getCourseFromTaskNode(TaskNode taskNode) {
		TaskNodeContent c = taskNode.getContent();
		Course course = new Course();
		course.setAbilityname(c.getCompetency());
		course.setName(c.getTableName());
		course.setTitle1(c.getTitle());
		// The node's introduce fills content and its content fills introduce, crossed relative to
		// the row mapping.
		course.setContent(c.getIntroduce());
		course.setImageUrl(c.getImgUrl());
		course.setDatetime(c.getBetweenNow());
		// Concatenation with "" turns the node's values into strings, since Course holds only
		// strings.
		course.setNotes("" + c.getNotes());
		course.setTableId("" + c.getTableId());
		// The course id is the node's content id, not the content's table id; title2, url,
		// favorite and orderdiy stay null.
		course.setCourseId("" + taskNode.getContentId());
		course.setMaximageurl(c.getMaxImgUrl());
		course.setVideourl(c.getVideoUrl());
		course.setRemarks(c.getRemarks());
		course.setIntroduce(c.getContent());
		return course;
	}
}
