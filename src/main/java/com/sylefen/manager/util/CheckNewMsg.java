package com.sylefen.manager.util;

/** Counts of what is new since the user last looked. */
public class CheckNewMsg {
	public static int newCourseCounts;
	public static int newPrivateLetter;
}
