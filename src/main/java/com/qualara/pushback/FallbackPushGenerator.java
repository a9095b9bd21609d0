package com.qualara.pushback;

import com.qualara.utilities.path.Path;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;

import java.util.Collection;

/**
 * A step that, when it cannot be pushed back, offers a read component to run locally instead.
 */
public interface FallbackPushGenerator {

	/** The component that reads the step's input, for the execution and its context folder. */
	StreamComponent generateReadComponent(String execId, Path contextPath);

	Collection<LocInfo> getInputLocations();

	DataModel getInputDataModel();
}
