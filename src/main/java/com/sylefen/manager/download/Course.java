/*
 * Serializable bean of string fields describing one course, filled by DownloadUtil from a
 * course-row map or a task node and kept inside DownloadInfo; DownloadManager names the file and
 * finds downloads by courseId and picks what to fetch from videourl, then maximageurl, then
 * imageUrl.
 */
package com.sylefen.manager.download;

import java.io.Serializable;

/** A course as kept with its download: the fields of a course row. */
public class Course implements Serializable {
	/**
	 * From a row's "abilityTag" or a task node's competency.
	 */
	private String abilityname;
	/**
	 * From "moduleTag" or the node's table name.
	 */
	private String name;
	private String title1;
	/**
	 * From "subtitle"; a task node leaves it null.
	 */
	private String title2;
	private String content;
	private String imageUrl;
	private String datetime;
	private String notes;
	private String favorite;
	/**
	 * From "module_id" or the node's table id.
	 */
	private String tableId;
	private String url;
	/**
	 * From "module_content_ID" or the task node's content id; it names the download file and is
	 * what getDownloadInfoByCourse compares.
	 */
	private String courseId;
	private String maximageurl;
	private String videourl;
	private String remarks;
	/**
	 * A row's "introduce"; for a task node it holds the node's content, while content holds the
	 * node's introduce.
	 */
	private String introduce;
	/**
	 * Only set from a row's "orderdiy".
	 */
	private String orderdiy;

	public String getAbilityname() { return abilityname; }
	public void setAbilityname(String abilityname) { this.abilityname = abilityname; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTitle1() { return title1; }
	public void setTitle1(String title1) { this.title1 = title1; }
	public String getTitle2() { return title2; }
	public void setTitle2(String title2) { this.title2 = title2; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public String getDatetime() { return datetime; }
	public void setDatetime(String datetime) { this.datetime = datetime; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	public String getFavorite() { return favorite; }
	public void setFavorite(String favorite) { this.favorite = favorite; }
	public String getTableId() { return tableId; }
	public void setTableId(String tableId) { this.tableId = tableId; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getCourseId() { return courseId; }
	public void setCourseId(String courseId) { this.courseId = courseId; }
	public String getMaximageurl() { return maximageurl; }
	public void setMaximageurl(String maximageurl) { this.maximageurl = maximageurl; }
	public String getVideourl() { return videourl; }
	public void setVideourl(String videourl) { this.videourl = videourl; }
	public String getRemarks() { return remarks; }
	public void setRemarks(String remarks) { this.remarks = remarks; }
	public String getIntroduce() { return introduce; }
	public void setIntroduce(String introduce) { this.introduce = introduce; }
	public String getOrderdiy() { return orderdiy; }
	public void setOrderdiy(String orderdiy) { this.orderdiy = orderdiy; }
}
