/*
 * Stand-in for the maker's framework library (ib.frame), which no registry serves: only what the
 * alerter calls.
 */
package ib.frame.util;

import java.sql.Timestamp;

public class DateUtil {

	/**
	 * @return whether the current minute lies between start and end, both included
	 */
	public static boolean isWorkingTime(int currH, int currM, int startH, int startM, int endH, int endM) {
		int curr = currH * 60 + currM;
		return curr >= startH * 60 + startM && curr <= endH * 60 + endM;
	}

	public static Timestamp getCurrentTimeStamp() {
		return new Timestamp(System.currentTimeMillis());
	}
}
