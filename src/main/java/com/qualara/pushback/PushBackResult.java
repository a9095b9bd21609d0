package com.qualara.pushback;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.datamodel.DataModel;

import java.util.Collection;

/**
 * What a push-back run produced.
 */
public interface PushBackResult {

	DataModel getDataModel();

	Collection<LocInfo> getLocations();
}
