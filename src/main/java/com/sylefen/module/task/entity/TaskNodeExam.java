package com.sylefen.module.task.entity;

import java.io.Serializable;

/** The user's answers to one task node (TaskResultAnalysisFragment keeps a list of them). */
public class TaskNodeExam implements Serializable {
}
