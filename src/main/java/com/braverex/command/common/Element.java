package com.braverex.command.common;

/**
 * căn cứ trên nền tảng chuyển dịch tên public String getName() <br>
 */
public interface Element {
	/**
	 * Main name; ElementHaveAlias adds alternative names alongside it.
	 */
	public String getName();
}
