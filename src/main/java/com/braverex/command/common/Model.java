/*
 * Contract for a named processing model with a settable ModelConfig that transforms a word array
 * or a ResultsProcess.
 */
package com.braverex.command.common;

import com.braverex.command.struct.result.ResultsProcess;

public interface Model {
	public String getModelName();
	public ModelConfig getModelConfig();
	public void setModelConfig(ModelConfig modelConfig);
	public String[] process(String[] wordsInput);
	public ResultsProcess process(ResultsProcess resultsProcess);
}
