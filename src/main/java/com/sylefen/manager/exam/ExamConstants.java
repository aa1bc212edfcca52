package com.sylefen.manager.exam;

public class ExamConstants {
	/** The lists of the exam page; the order is the order of its type buttons. */
	public enum Type {
		EXAM, PRACTICE, SURVEY, PRACTICE_EXAM_HISTORY, SURVEY_HISTORY
	}
}
