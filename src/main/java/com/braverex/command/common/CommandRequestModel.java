package com.braverex.command.common;

/**
 * Interface command để định nghĩa các thuộc tính cần có trong lệnh
 *
 */
public interface CommandRequestModel{
	/**
	 *
	 * @param command input of command
	 */
	void setCommandString(String command);

	/**
	 *
	 * @return String of CommandString
	 */
	String getCommandString();

	/**
	 * Hàm thực hiện lệnh
	 * @param handler tiếp nhận trả về kết quả
	 */
	void process(Consumer<ResultCommandValue> handler);
}
