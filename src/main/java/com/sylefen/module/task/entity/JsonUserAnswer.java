package com.sylefen.module.task.entity;

/** The reply of postAnswer.action and getTaskResult.action. */
public class JsonUserAnswer {
	public boolean flag;
	public UserAnswer userAnswer;
}
