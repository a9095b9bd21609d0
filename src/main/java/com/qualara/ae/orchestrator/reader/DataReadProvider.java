/*
 * What a reader of one data-source type offers. Each method takes the read request: the locations
 * it covers, a location built for a branch, the component code, and the output data model.
 */
package com.qualara.ae.orchestrator.reader;

import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.datamodel.DataModel;

import java.util.List;
import java.util.Properties;

/**
 * Reads one type of data source.
 */
public interface DataReadProvider {

    List<LocInfo> getLocations(ReadData readData);

    LocInfo buildLoc(ReadData readData, String branch, Properties dependencies);

    ComponentCode createComponentCode(ReadData readData);

    DataModel getOutputDataModel(ReadData readData);
}
