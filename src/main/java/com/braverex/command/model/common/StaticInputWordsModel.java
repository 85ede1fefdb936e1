package com.braverex.command.model.common;

import com.braverex.command.SMCManager;

/**
 * Looks for a fixed list of phrases; each phrase found becomes the item getDataFromStringArray
 * makes from its (processed) words.
 */
public abstract class StaticInputWordsModel<T> extends ModelAbstract {
	private final String[] inputWords;

	public StaticInputWordsModel(String[] inputWords) {
		this.inputWords = inputWords;
	}

	protected abstract T getDataFromStringArray(String[] data);

	@Override
	protected void initPhrases() {
		for (String phrase : inputWords) {
			addPhrase(phrase, null, SMCManager.textProcesser);
		}
	}

	@Override
	protected Object createResult(String[] words, Object data) {
		return getDataFromStringArray(words);
	}
}
