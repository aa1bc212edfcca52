/*
 * Gson maps the getTaskDetail.action reply onto these fields; toString prints only the task's
 * name, or null.
 */
package com.sylefen.module.task.entity;

/** The reply of getTaskDetail.action. */
public class JsonTaskDetail {
	public boolean flag;
	public String msg;
	public Task task;

	@Override
	public String toString() {
		return "JsonTaskDetail [flag=" + flag + ", msg=" + msg + ", task=" + (task == null ? null : task.getName()) + "]";
	}
}
