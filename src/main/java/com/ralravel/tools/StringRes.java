/*
 * Holds one resource entry as a name and a value; a comment is stored in name as its full text,
 * markers included.
 */
package com.ralravel.tools;

public class StringRes {
	public String name;
	public String value;

	public boolean isComment() {
		return isComment(name);
	}

	public static boolean isComment(final String name) {
		if (name != null && name.length() >= 7
				&& ((name.startsWith("<!--") && name.endsWith("-->"))
						|| (name.startsWith("/*") && name.endsWith("*/")) || (name
						.startsWith("//")))) {
			return true;
		}
		return false;
	}

	/** The comment's text, without the markers that isComment recognizes. */
	public static String commentText(final String name) {
		return name.replaceAll("^(<!--|/\\*|//)|(-->|\\*/)$", "");
	}
}
