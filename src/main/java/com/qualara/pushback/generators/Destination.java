package com.qualara.pushback.generators;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.pushback.PushBackGenerator;

/**
 * The step that writes the output of a push-back.
 */
public interface Destination extends PushBackGenerator {

	void init(DestinationInfo info);

	interface DestinationInfo {

		String getType();

		LocInfo getDestination();

		LocInfo getDataModelDestination();
		/** True when the destination only hands the result on to a further step. */
		boolean isIntermediate();
	}
}
