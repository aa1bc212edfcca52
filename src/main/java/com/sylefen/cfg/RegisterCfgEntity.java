package com.sylefen.cfg;

/** raw/register: the class that the register row opens. */
public class RegisterCfgEntity {
	private String className;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
