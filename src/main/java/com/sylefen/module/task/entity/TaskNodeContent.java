/*
 * Carries one task node's lesson or case: its text fields, media URLs, a table name and id, its
 * questions and its favourite state. Every field is read-only except favoriteId, whose default of
 * -1 marks that the favourite state has not been looked up yet.
 */
package com.sylefen.module.task.entity;

import java.io.Serializable;
import java.util.List;

/** The lesson or case of a task node, and its questions. */
public class TaskNodeContent implements Serializable {
	private int id;
	private String title;
	private String content;
	private String introduce;
	private String tableName;
	private int tableId;
	private String competency;
	private String betweenNow;
	private int notes;
	private String imgUrl;
	private String maxImgUrl;
	private String videoUrl;
	private String remarks;
	private String analysis;
	/**
	 * getQuestionList returns this list itself, so callers share one instance with this object.
	 */
	private List<Question> questionList;
	// -1 not asked yet, 0 not a favourite, else the favourite's id
	private int favoriteId = -1;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getTableName() {
		return tableName;
	}

	public int getTableId() {
		return tableId;
	}

	public String getCompetency() {
		return competency;
	}

	public String getBetweenNow() {
		return betweenNow;
	}

	public int getNotes() {
		return notes;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getMaxImgUrl() {
		return maxImgUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getAnalysis() {
		return analysis;
	}

	public List<Question> getQuestionList() {
		return questionList;
	}

	public int getFavoriteId() {
		return favoriteId;
	}

	/**
	 * Setting 0 or an id records a looked-up state; setting -1 marks it as unknown again.
	 */
	public void setFavoriteId(int favoriteId) {
		this.favoriteId = favoriteId;
	}
}
