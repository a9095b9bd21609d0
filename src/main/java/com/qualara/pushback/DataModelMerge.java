package com.qualara.pushback;

import com.qualara.datamodel.DataModel;

import java.util.Collection;

/**
 * Builds the data model of a push-back's result from the schema it gives and the input models.
 */
public interface DataModelMerge {

	DataModel merge(DataModel schema, Collection<DataModel> models);
}
