package com.sylefen.module.task.entity;

import java.util.List;

/** A row of the level map: a named group of tasks. */
public class TaskGroup {
	private String name;
	private List<Task> taskList;

	public String getName() {
		return name;
	}

	public List<Task> getTaskList() {
		return taskList;
	}
}
