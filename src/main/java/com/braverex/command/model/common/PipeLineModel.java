package com.braverex.command.model.common;

import com.braverex.command.common.Model;
import com.braverex.command.struct.result.ResultsProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its models one after the other over the same result, so each one sees only the words the
 * earlier ones left unmarked. Null models are skipped.
 */
public class PipeLineModel extends ModelAbstract {
	private final List<Model> models = new ArrayList<>();

	public PipeLineModel(Model... models) {
		modelName = "PIPELINE_MODEL";
		for (Model model : models) {
			if (model != null) this.models.add(model);
		}
	}

	public List<Model> models() {
		return models;
	}

	@Override
	public ResultsProcess process(ResultsProcess resultsProcess) {
		for (Model model : models) {
			resultsProcess = model.process(resultsProcess);
		}
		return resultsProcess;
	}
}
