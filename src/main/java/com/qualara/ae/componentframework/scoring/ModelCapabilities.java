package com.qualara.ae.componentframework.scoring;

/**
 * What a model scores, as the native layer reports it: its input and output data models (XML) and its
 * properties.
 */
public class ModelCapabilities {

	private final String inputDataModel;
	private final String outputDataModel;
	private final String modelProp;

	public ModelCapabilities(String inputDataModel, String outputDataModel, String modelProp) {
		this.inputDataModel = inputDataModel;
		this.outputDataModel = outputDataModel;
		this.modelProp = modelProp;
	}

	public String getInputDataModel() {
		return inputDataModel;
	}

	public String getOutputDataModel() {
		return outputDataModel;
	}

	public String getModelProp() {
		return modelProp;
	}
}
