package com.braverex.command;

import com.braverex.command.common.CommandTextProcesserAdvance;
import com.braverex.command.common.CommonTextProcesserAdvance;
import com.braverex.command.common.TextProcesser;
import com.braverex.command.util.DateUtils;
import com.braverex.command.util.NormalInputUtils;
import com.braverex.command.util.NumberUtils;
import com.braverex.command.util.TimeUtils;

import java.util.logging.Logger;

/**
 * Shared logger and the text processer that both the command input and the word lists (phrases,
 * device and room names) go through before they are compared.
 */
public class SMCManager {
	public static Logger logger = Logger.getLogger("SMC");
	/**
	 * Split characters, lower case, dates, numbers, times, dates again, units. SMCService.start()
	 * appends accent stripping, so numbers and times are read while the accents still tell words
	 * apart (e.g. "sáu" six and "sau" after).
	 */
	public static CommandTextProcesserAdvance textProcesser = new CommonTextProcesserAdvance();

	static {
		addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return NormalInputUtils.normalInputSplitChar(text);
			}
		});
		addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return text.toLowerCase();
			}
		});
		addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return DateUtils.dateToNormal(text);
			}
		});
		addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return NumberUtils.textToNumber(text);
			}
		});
		addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return TimeUtils.timeToNormal(text);
			}
		});
		addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return DateUtils.dateToNormal(text);
			}
		});
		addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return NormalInputUtils.textToUnit(text);
			}
		});
	}

	public static void addTextProcesser(TextProcesser textProcesser) {
		SMCManager.textProcesser.addTextProcesser(textProcesser);
	}
}
