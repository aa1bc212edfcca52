/*
 * Read-only holder of a task case's introduction, title, content and image URL; having no setters,
 * it is filled only when deserialized.
 */
package com.sylefen.module.task.entity;

import java.io.Serializable;

/** The case that introduces a task. */
public class TaskCase implements Serializable {
	private String introduce;
	private String title;
	private String content;
	private String imgUrl;

	public String getIntroduce() {
		return introduce;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
