package com.braverex.command.model.common;

import com.braverex.command.common.Model;
import com.braverex.command.struct.result.ResultsProcess;

import java.util.List;

/**
 * Hands out the pipeline's models in their order; reset() starts again from the first.
 */
public class PipeLineModelSupplier implements ModelSupplierWithResultProcess {
	protected PipeLineModel pipeLineModel;
	private int index;

	public PipeLineModelSupplier(PipeLineModel pipeLineModel) {
		this.pipeLineModel = pipeLineModel;
	}

	@Override
	public Model get(ResultsProcess resultsProcess) {
		List<Model> models = pipeLineModel.models();
		return index < models.size() ? models.get(index++) : null;
	}

	@Override
	public void reset() {
		index = 0;
	}
}
