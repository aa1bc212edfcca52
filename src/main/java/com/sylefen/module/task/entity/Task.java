package com.sylefen.module.task.entity;

import java.io.Serializable;
import java.util.List;

/** A task (关卡): its case and nodes once loaded, and the user's standing in it. */
public class Task implements Serializable {
	private int id;
	private String name;
	private TaskCase taskCase;
	private List<TaskNode> nodeList;
	// 1 new, 2 tried, 3 passed
	private int locked;
	private RelTaskUser relUser;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public TaskCase getTaskCase() {
		return taskCase;
	}

	public List<TaskNode> getNodeList() {
		return nodeList;
	}

	public int getLocked() {
		return locked;
	}

	public void setLocked(int locked) {
		this.locked = locked;
	}

	public RelTaskUser getRelUser() {
		return relUser;
	}

	public void setRelUser(RelTaskUser relUser) {
		this.relUser = relUser;
	}
}
