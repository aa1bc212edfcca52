package com.sylefen.manager.exam.entity;

import java.io.Serializable;

/** A choice: its text, whether it is right, whether the user took it, and its share (0..1) in a survey. */
public class ExamChoiceModel implements Serializable {
	private String content;
	private boolean correct;
	private boolean userSelected;
	private float rate;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public boolean isUserSelected() {
		return userSelected;
	}

	public void setUserSelected(boolean userSelected) {
		this.userSelected = userSelected;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}
}
