package com.braverex.command.common;

import java.util.List;

/**
 * Nơi sử lý các từ trung gian để chuyển sang ngữ nghĩa
 *
 */
public interface CommandTextProcesser extends TextProcesser {
	/**
	 * Tách các chữ trong string ra
	 * @param text
	 * @return string được tách
	 */
	String[] textToWords(String text);
	/**
	 * Ghép Array các string thành 1 string
	 * @param wordsList
	 * @return string sau khi ghép
	 */
	String joinString(String[] wordsList);
	/**
	 * Hàm tách chữ
	 * @param text
	 * @return Danh sách các string tách từng chữ một
	 */
	List<String> textToListWords(String text);
}
