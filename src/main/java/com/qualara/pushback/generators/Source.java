package com.qualara.pushback.generators;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.PushBackGenerator;

import java.util.Collection;

/**
 * The step that reads the input of a push-back.
 */
public interface Source extends PushBackGenerator {

	void init(SourceInfo info);

	interface SourceInfo {

		Collection<LocInfo> getLocations();

		String getFormat();

		DataModel getDataModel();
	}
}
