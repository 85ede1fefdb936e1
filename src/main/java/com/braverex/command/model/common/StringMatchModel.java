package com.braverex.command.model.common;

import com.braverex.command.SMCManager;
import com.braverex.command.common.StringWithTypeData;

/**
 * Looks for a list of phrases and adds each one found as its processed text, with the given type.
 */
public class StringMatchModel extends ModelAbstract {
	private final String[] inputWords;
	private final String type;

	public StringMatchModel(String[] inputWords, String type) {
		this.inputWords = inputWords;
		this.type = type;
		modelName = type;
	}

	protected StringWithTypeData creatStringWithData(String data) {
		return new StringWithTypeData(type, data);
	}

	@Override
	protected void initPhrases() {
		for (String phrase : inputWords) {
			addPhrase(phrase, null, SMCManager.textProcesser);
		}
	}

	@Override
	protected Object createResult(String[] words, Object data) {
		return creatStringWithData(SMCManager.textProcesser.joinString(words));
	}
}
