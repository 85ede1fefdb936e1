package com.braverex.command.common;

/**
 * Controls whether words are marked once they have been processed.
 */
public enum ModelProcessMode {
	/**
	 * Chế độ này là chế độ xử lí mặc định
	 */
	PROCESS_AND_MARKED,
	/**
	 * Chế độ không đánh dấu sau khi đã xử lí từ nào đó
	 */
	PROCESS_AND_UNMARKED,
}
