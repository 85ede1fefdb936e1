package com.braverex.command.common;

/**
 * Nơi sử lý các từ trung gian để chuyển sang ngữ nghĩa
 *
 */
public interface TextProcesserAdvance extends TextProcesser, Iterable<TextProcesser> {
	/**
	 * Chained processors, iterable; removeTextProcesser reports whether one was removed.
	 */
	void addTextProcesser(TextProcesser textProcesser);
	boolean removeTextProcesser(TextProcesser textProcesser);
	void clear();
}
