package com.sylefen.module.task.entity;

import java.util.List;

/** The reply of getTaskGroups.action. */
public class JsonTaskGroups {
	public boolean flag;
	public String msg;
	public List<TaskGroup> groups;
}
