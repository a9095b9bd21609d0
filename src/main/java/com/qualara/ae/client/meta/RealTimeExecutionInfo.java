package com.qualara.ae.client.meta;

import com.qualara.datamodel.DataModel;

/**
 * An execution fed with records while it runs, through an input channel of this data model.
 */
public abstract class RealTimeExecutionInfo extends ExecutionInfo {

	public abstract DataModel getInputDataModel();
}
