package com.braverex.command.model.common;

import com.braverex.command.common.Model;
import com.braverex.command.struct.result.ResultsProcess;

/**
 * A model made of child models, run in the order the supplier hands them out. Subclasses add their
 * children in initModels(); init() runs on first use unless the subclass called it already.
 */
public class CollectionModel extends ModelAbstract {
	protected PipeLineModel pipeLineModel = new PipeLineModel();
	private ModelSupplierWithResultProcess modelSupplier;

	public CollectionModel() {
	}

	/**
	 * @param countModels number of child models expected
	 */
	public CollectionModel(int countModels) {
		((java.util.ArrayList<Model>) pipeLineModel.models()).ensureCapacity(countModels);
	}

	protected void init() {
		initModels();
		modelSupplier = createPipeLineModelSupplier(pipeLineModel);
	}

	/**
	 * Starts from no children, so a second init() does not add them twice.
	 */
	protected void initModels() {
		cleanAllModel();
	}

	/**
	 * Null models are skipped.
	 */
	protected void addModels(Model... models) {
		for (Model model : models) {
			if (model != null) pipeLineModel.models().add(model);
		}
	}

	protected void cleanAllModel() {
		pipeLineModel.models().clear();
	}

	protected ModelSupplierWithResultProcess createPipeLineModelSupplier(PipeLineModel pipeLineModel) {
		return new PipeLineModelSupplier(pipeLineModel);
	}

	@Override
	public ResultsProcess process(ResultsProcess resultsProcess) {
		if (modelSupplier == null) {
			init();
		}
		modelSupplier.reset();
		Model model;
		while ((model = modelSupplier.get(resultsProcess)) != null) {
			resultsProcess = model.process(resultsProcess);
		}
		return resultsProcess;
	}

	@Override
	public String toString() {
		return modelName + pipeLineModel.models();
	}
}
