package com.braverex.command.common;

/**
 * A command that can also run directly and return a typed result.
 */
public interface CommandRequestModelWithType <T extends ResultCommandValue> extends CommandRequestModel{
	/**
	 * Hàm thực hiện lệnh và trả về giá trị
	 * @return
	 */
	T runCommandWithTypeResult();
}
