package com.qualara.analyticframework.api.listeners;

import com.qualara.datamodel.DataModel;

/** Told of the data model of each record channel a component outputs. */
public interface DataModelListener extends ExecutionListener {

    void onDataModel(String id, String channelName, DataModel dataModel);
}
