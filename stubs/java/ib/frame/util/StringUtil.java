/*
 * Stand-in for the maker's framework library (ib.frame), which no registry serves: only what the
 * alerter calls.
 */
package ib.frame.util;

public class StringUtil {

	public static String nvl(String s) {
		return s == null ? "" : s;
	}
}
