package com.sylefen.module.task.entity;

import java.io.Serializable;

/** One step of a task: a lesson (type 1) or a case, with its questions in its content. */
public class TaskNode implements Serializable {
	private String name;
	private int type;
	private int contentId;
	private TaskNodeContent content;

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getContentId() {
		return contentId;
	}

	public TaskNodeContent getContent() {
		return content;
	}
}
