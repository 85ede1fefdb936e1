/*
 * Holds a model's processing mode, which starts as PROCESS_AND_MARKED until setModelProcessMode
 * changes it; Model exposes it through getModelConfig.
 */
package com.braverex.command.common;

public class ModelConfig {
	protected ModelProcessMode modelProcessMode = ModelProcessMode.PROCESS_AND_MARKED;
	
	public ModelConfig() {
		
	}
	
	public ModelProcessMode getModelProcessMode() {
		return modelProcessMode;
	}
	
	public void setModelProcessMode(ModelProcessMode modelProcessMode) {
		this.modelProcessMode = modelProcessMode;
	}
}
