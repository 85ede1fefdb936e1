/*
 * Holds an ordered list of TextProcesser steps and runs them one after another on a text, each
 * step taking the previous step's output. It also splits text into words and joins words back with
 * single spaces.
 */
package com.braverex.command.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Runs its processers in the order they were added; words are the text split on white space.
 */
public class CommonTextProcesserAdvance implements CommandTextProcesserAdvance {
	private final List<TextProcesser> textProcessers = new ArrayList<>();

	@Override
	public String apply(String text) {
		// A null text returns null without running any step.
		if (text == null) return null;
		for (TextProcesser textProcesser : textProcessers) {
			text = textProcesser.apply(text);
		}
		return text;
	}

	@Override
	public String[] textToWords(String text) {
		// Blank input gives an empty array. Trimming first avoids a leading empty word, so "  a
		// b" becomes ["a", "b"].
		if (text == null || text.trim().isEmpty()) return new String[0];
		return text.trim().split("\\s+");
	}

	@Override
	public String joinString(String[] wordsList) {
		StringBuilder builder = new StringBuilder();
		for (String word : wordsList) {
			if (builder.length() > 0) builder.append(' ');
			builder.append(word);
		}
		return builder.toString();
	}

	@Override
	public List<String> textToListWords(String text) {
		return new ArrayList<>(Arrays.asList(textToWords(text)));
	}

	@Override
	public void addTextProcesser(TextProcesser textProcesser) {
		// A null processer is ignored, so apply never meets one.
		if (textProcesser != null) textProcessers.add(textProcesser);
	}

	@Override
	public boolean removeTextProcesser(TextProcesser textProcesser) {
		// Only the first equal entry is removed; the return is false when there was none.
		return textProcessers.remove(textProcesser);
	}

	@Override
	public void clear() {
		textProcessers.clear();
	}

	@Override
	public Iterator<TextProcesser> iterator() {
		return textProcessers.iterator();
	}
}
