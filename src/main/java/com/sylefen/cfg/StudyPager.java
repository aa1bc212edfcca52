package com.sylefen.cfg;

/** raw/study_pager: one page of the study home, its title, "1" for the start page, and its fragment class. */
public class StudyPager {
	private String title;
	private String currentItem;
	private String fragmentClass;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(String currentItem) {
		this.currentItem = currentItem;
	}

	public String getFragmentClass() {
		return fragmentClass;
	}

	public void setFragmentClass(String fragmentClass) {
		this.fragmentClass = fragmentClass;
	}
}
