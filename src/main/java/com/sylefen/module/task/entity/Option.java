package com.sylefen.module.task.entity;

import java.io.Serializable;

/** An option of a question: selected marks a right option, userSelected the user's choice. */
public class Option implements Serializable {
	private String opt;
	private boolean selected;
	private boolean userSelected;

	public String getOpt() {
		return opt;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isUserSelected() {
		return userSelected;
	}

	public void setUserSelected(boolean userSelected) {
		this.userSelected = userSelected;
	}
}
