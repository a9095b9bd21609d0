package com.qualara.pushback;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.datamodel.DataModel;

/**
 * What a push-back run produced.
 */
public interface PushBackResult {

	DataModel getDataModel();

	LocInfo[] getLocations();
	/** Frees what the run left in the environment for the result (e.g. a temporary table). */
	void close();
}
