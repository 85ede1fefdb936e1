package com.braverex.command.model.common;

import com.braverex.command.common.CommandTextProcesser;
import com.braverex.command.common.Model;
import com.braverex.command.common.ModelConfig;
import com.braverex.command.common.ModelProcessMode;
import com.braverex.command.struct.result.ResultsProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the models. By default a model looks for its phrases among the unmarked words: at each
 * place the longest phrase that fits wins, its result is added and its words are marked (unless the
 * config says PROCESS_AND_UNMARKED).
 */
public abstract class ModelAbstract implements Model {
	protected String modelName = getClass().getSimpleName();
	protected ModelConfig modelConfig = new ModelConfig();
	private List<String[]> phrases;
	private List<Object> phraseData;

	@Override
	public String getModelName() {
		return modelName;
	}

	@Override
	public ModelConfig getModelConfig() {
		return modelConfig;
	}

	@Override
	public void setModelConfig(ModelConfig modelConfig) {
		this.modelConfig = modelConfig;
	}

	/**
	 * Returns the words this model left unmarked.
	 */
	@Override
	public String[] process(String[] wordsInput) {
		List<String> words = new ArrayList<>();
		for (List<String> unMark : process(new ResultsProcess(wordsInput)).stringsMark().getUnMarks()) {
			words.addAll(unMark);
		}
		return words.toArray(new String[0]);
	}

	/**
	 * Called once, on first use, to list the phrases with addPhrase.
	 */
	protected void initPhrases() {
	}

	/**
	 * The phrase goes through the processer, as the input does, before it is compared.
	 */
	protected void addPhrase(String phrase, Object data, CommandTextProcesser processer) {
		if (phrase == null) return;
		String[] words = processer.textToWords(processer.apply(phrase));
		if (words.length == 0) return;
		phrases.add(words);
		phraseData.add(data);
	}

	/**
	 * The item for a phrase found in the input; null adds and marks nothing.
	 */
	protected Object createResult(String[] words, Object data) {
		return null;
	}

	@Override
	public ResultsProcess process(ResultsProcess resultsProcess) {
		if (phrases == null) {
			phrases = new ArrayList<>();
			phraseData = new ArrayList<>();
			initPhrases();
		}
		ResultsProcess.StringsMark stringsMark = resultsProcess.stringsMark();
		int count = stringsMark.words().length;
		for (int i = 0; i < count; ) {
			int best = -1;
			for (int p = 0; p < phrases.size(); p++) {
				if ((best < 0 || phrases.get(p).length > phrases.get(best).length) && stringsMark.matches(i, phrases.get(p))) {
					best = p;
				}
			}
			if (best < 0) {
				i++;
				continue;
			}
			String[] words = phrases.get(best);
			Object result = createResult(words, phraseData.get(best));
			if (result != null) {
				resultsProcess.add(result);
				if (modelConfig.getModelProcessMode() == ModelProcessMode.PROCESS_AND_MARKED) {
					stringsMark.mark(i, i + words.length);
				}
			}
			i += words.length;
		}
		return resultsProcess;
	}

	@Override
	public String toString() {
		return modelName;
	}
}
