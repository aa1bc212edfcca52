/*
 * Serializable question holder: the title, the type flag, the choices in display order and an
 * analysis text.
 */
package com.sylefen.manager.exam.entity;

import java.io.Serializable;
import java.util.List;

/** A question: type 1 single choice, any other multiple choice. */
public class ExamQuestionModel implements Serializable {
	private String title;
	/**
	 * In ExamStartActivity, 1 makes choose keep at most one choice taken on a tap; any other value
	 * lets several be taken.
	 */
	private int questionType;
	/**
	 * Order matters: a choice's position is sent as its answer index and drawn as its letter (0 is
	 * A).
	 */
	private List<ExamChoiceModel> choices;
	private String analysis;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public List<ExamChoiceModel> getChoices() {
		return choices;
	}

	public void setChoices(List<ExamChoiceModel> choices) {
		this.choices = choices;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
}
