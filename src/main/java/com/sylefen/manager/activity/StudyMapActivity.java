package com.sylefen.manager.activity;

/** The study page's search: the course search with its tags. */
public class StudyMapActivity extends HomePageSearchCourseActivity {
}
