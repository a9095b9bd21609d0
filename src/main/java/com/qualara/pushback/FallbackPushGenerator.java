package com.qualara.pushback;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;

import java.util.Collection;

/**
 * A step that, when it cannot be pushed back, offers a read component to run locally instead.
 */
public interface FallbackPushGenerator {

	StreamComponent generateReadComponent();

	Collection<LocInfo> getInputLocations();

	DataModel getInputDataModel();
}
