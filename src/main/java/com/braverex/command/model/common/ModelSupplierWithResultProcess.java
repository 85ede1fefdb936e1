package com.braverex.command.model.common;

import com.braverex.command.common.Model;
import com.braverex.command.struct.result.ResultsProcess;

/**
 * Hands out, one by one, the models to run over a result; null when there are no more.
 */
public interface ModelSupplierWithResultProcess {
	Model get(ResultsProcess resultsProcess);

	void reset();
}
