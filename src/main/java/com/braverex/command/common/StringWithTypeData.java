package com.braverex.command.common;

/**
 * A matched (processed) text together with the kind of match it is.
 */
public class StringWithTypeData {
	private final String type;
	private final String value;

	public StringWithTypeData(String type, String value) {
		this.type = type;
		this.value = value;
	}

	public String type() {
		return type;
	}

	public String value() {
		return value;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [type=" + type + ", value=" + value + "]";
	}
}
