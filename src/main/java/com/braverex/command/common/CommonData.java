package com.braverex.command.common;

/**
 * Base of the parsed items that carry the words they were found from as their name.
 */
public abstract class CommonData {
	protected String id;
	protected String name;

	public CommonData(String name) {
		this.name = name;
	}

	/**
	 * The matched words joined by spaces; "" for none.
	 */
	protected static String getSimpleName(String[] tags) {
		if (tags == null) return "";
		StringBuilder builder = new StringBuilder();
		for (String tag : tags) {
			if (builder.length() > 0) builder.append(' ');
			builder.append(tag);
		}
		return builder.toString();
	}
}
