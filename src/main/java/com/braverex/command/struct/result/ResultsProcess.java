package com.braverex.command.struct.result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The words of one input, which of them a model has already used (marked), and the items the
 * models found, in the order they were found.
 */
public class ResultsProcess implements Iterable<Object> {
	private final List<Object> results = new ArrayList<>();
	private final StringsMark stringsMark;

	public ResultsProcess(String[] words) {
		stringsMark = new StringsMark(words == null ? new String[0] : words);
	}

	public void add(Object result) {
		results.add(result);
	}

	public StringsMark stringsMark() {
		return stringsMark;
	}

	public boolean isEmpty() {
		return results.isEmpty();
	}

	@Override
	public Iterator<Object> iterator() {
		return results.iterator();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [results=" + results + ", unMarks=" + stringsMark.getUnMarks() + "]";
	}

	public static class StringsMark {
		private final String[] words;
		private final boolean[] marks;

		StringsMark(String[] words) {
			this.words = words;
			this.marks = new boolean[words.length];
		}

		public String[] words() {
			return words;
		}

		public boolean isMarked(int index) {
			return marks[index];
		}

		/**
		 * Marks the words from index "from" up to, not including, "to".
		 */
		public void mark(int from, int to) {
			Arrays.fill(marks, from, to, true);
		}

		/**
		 * True when the words from index "from" are unmarked and equal to the phrase, word by word.
		 */
		public boolean matches(int from, String[] phrase) {
			if (phrase.length == 0 || from + phrase.length > words.length) return false;
			for (int i = 0; i < phrase.length; i++) {
				if (marks[from + i] || !phrase[i].equals(words[from + i])) return false;
			}
			return true;
		}

		/**
		 * The runs of consecutive unmarked words, e.g. [a] [c d] for "a B c d" with B marked.
		 */
		public List<List<String>> getUnMarks() {
			List<List<String>> unMarks = new ArrayList<>();
			List<String> run = null;
			for (int i = 0; i < words.length; i++) {
				if (marks[i]) {
					run = null;
				} else {
					if (run == null) {
						run = new ArrayList<>();
						unMarks.add(run);
					}
					run.add(words[i]);
				}
			}
			return unMarks;
		}
	}
}
