package com.sylefen.module.task.entity;

import java.io.Serializable;
import java.util.List;

/** A question: type 2 is multiple choice, the others single choice. */
public class Question implements Serializable {
	private int type;
	private String title;
	private String analysis;
	private List<Option> options;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getAnalysis() {
		return analysis;
	}

	public List<Option> getOptions() {
		return options;
	}
}
