package com.braverex.command.common;

/**
 * Interface để biểu diễn giá trị cần trả về
 *
 */
public interface ResultCommandValue {
	String getMessage();
	boolean isSuccess();
	int getValue();
	/**
	 * May return null; start() then logs "No command request created".
	 */
	CommandRequestModel getCommandRequestModel();
}
