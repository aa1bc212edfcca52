package com.sylefen.cfg;

/** raw/integral_intro_tabs: one tab of the points rules, its title and the name of its layout. */
public class IntegralIntroTabConfig {
	private String title;
	private String layoutId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}
}
