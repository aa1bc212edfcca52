/*
 * Serializable holder for one exam, practice or survey. The exam screens pass it as the
 * "examModel" intent extra, and fastjson fills it from the server's JSON through these getters and
 * setters.
 */
package com.sylefen.manager.exam.entity;

import java.io.Serializable;
import java.util.List;

/** An exam, practice or survey (type 1, 2, 3); in the history, the user's answered copy and its score. */
public class ExamModel implements Serializable {
	private int id;
	private String name;
	private int type;
	/**
	 * Shown by the history screens as "得分：<score>分".
	 */
	private int score;
	private List<ExamQuestionModel> questions;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public List<ExamQuestionModel> getQuestions() {
		return questions;
	}

	public void setQuestions(List<ExamQuestionModel> questions) {
		this.questions = questions;
	}
}
