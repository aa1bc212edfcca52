/*
 * Holds a user's best score and star rank for one task as nullable Integers; TaskGroupAdapter
 * draws a null rank as zero stars.
 */
package com.sylefen.module.task.entity;

import java.io.Serializable;

/** The user's best result in a task. */
public class RelTaskUser implements Serializable {
	private Integer bestScore;
	private Integer bestStartRank;

	public Integer getBestScore() {
		return bestScore;
	}

	public void setBestScore(Integer bestScore) {
		this.bestScore = bestScore;
	}

	public Integer getBestStartRank() {
		return bestStartRank;
	}

	public void setBestStartRank(Integer bestStartRank) {
		this.bestStartRank = bestStartRank;
	}
}
