/*
 * Converts between lowercase category names and the enum constants. fromString matches exact names
 * only and returns null for anything else, including "Movie" or null. toString maps null to
 * "unknown", so an unmatched name round-trips to "unknown".
 */
package com.mobile.maze.track;

public enum Category {
	MOVIE, TV, ENTERTAINMENT, OTHER, NOVEL;
	
	public static Category fromString(String category) {
		if ("movie".equals(category)) {
			return MOVIE;
		} else if ("tv".equals(category)) {
			return TV;
		} else if ("entertainment".equals(category)) {
			return ENTERTAINMENT;
		} else if ("other".equals(category)) {
			return OTHER;
		} else if ("novel".equals(category)) {
			return NOVEL;
		} else {
			return null;
		}
	}
	
	public static String toString(Category category) {
		if (category == null) {
			return "unknown";
		}
		switch (category) {
		case MOVIE:
			return "movie";
		case TV:
			return "tv";
		case ENTERTAINMENT:
			return "entertainment";
		case OTHER:
			return "other";
		case NOVEL:
			return "novel";
		default:
			return "unknown";
		}
	}
}
