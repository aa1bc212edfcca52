package com.sylefen.manager.service;

/** The keys of the server's replies. */
public class Interface {
	/**
	 * A question of the Q&A channel (QueryQuestion.action) with its first answer: [1] the question,
	 * [12] the answer's up count, [13] the answer ("" when there is none), [14] the answerer's
	 * picture, [15] the number of answers.
	 */
	public static final String[] QA_NEW_QUESTION_RESULT = { "id", "question", "datetime", "userid", "name",
			"headurl", "company", "answerid", "answeruserid", "answername", "answercompany", "answerdatetime",
			"answerhit", "answer", "answerheadurl", "answercount" };
}
