package com.braverex.command.common;

/**
 * Nơi sử lý các từ trung gian để chuyển sang ngữ nghĩa
 *
 */
public interface TextProcesser extends Function<String, String>{
	
}
