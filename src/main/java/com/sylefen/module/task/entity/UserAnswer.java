/*
 * Holds one exam attempt's results alongside the user's best results, as plain getters and setters
 * with no logic.
 */
package com.sylefen.module.task.entity;

/**
 * Every score and count is a boxed Integer, so a value that was never set stays null rather than
 * zero.
 */
public class UserAnswer {
	private Integer score;// 本次总分
	private String answerarray;// 答题
	private Integer starRank;// 本次明星等级
	private Integer bestScore;// 历史最高分
	private Integer questionSize;// 题目总数
	private Integer rightQustionSize;// 答对的题数
	private Integer bestStarRank;// 历史明星等级
	private Integer bestRightQustionSize;// 历史答对的题数
	private String rightAnswer;//正确答案
	
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public String getAnswerarray() {
		return answerarray;
	}
	public void setAnswerarray(String answerarray) {
		this.answerarray = answerarray;
	}
	
	
	
	public Integer getStarRank() {
		return starRank;
	}
	public void setStarRank(Integer starRank) {
		this.starRank = starRank;
	}
	public Integer getBestScore() {
		return bestScore;
	}
	public void setBestScore(Integer bestScore) {
		this.bestScore = bestScore;
	}
	public Integer getQuestionSize() {
		return questionSize;
	}
	public void setQuestionSize(Integer questionSize) {
		this.questionSize = questionSize;
	}
	public Integer getRightQustionSize() {
		return rightQustionSize;
	}
	public void setRightQustionSize(Integer rightQustionSize) {
		this.rightQustionSize = rightQustionSize;
	}
	/**
	 * TaskResultAdapter compares this with 1 to decide whether tapping a result cell opens the
	 * lesson or shows a toast.
	 */
	public Integer getBestStarRank() {
		return bestStarRank;
	}
	public void setBestStarRank(Integer bestStarRank) {
		this.bestStarRank = bestStarRank;
	}
	public Integer getBestRightQustionSize() {
		return bestRightQustionSize;
	}
	public void setBestRightQustionSize(Integer bestRightQustionSize) {
		this.bestRightQustionSize = bestRightQustionSize;
	}
	public String getRightAnswer() {
		return rightAnswer;
	}
	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}
	
	
	
}
