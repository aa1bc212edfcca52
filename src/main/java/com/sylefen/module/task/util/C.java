package com.sylefen.module.task.util;

/** Constants of the task module. */
public class C {
	/** Relative until ContextUtil puts WEB_ADDRESS in front of it. */
	public static String TASK_INTERFACE_PRE = "task/";
}
