package com.qualara.ae.orchestrator.reader;

import com.qualara.ae.asl.compiler.terms.codegen.struct.DataSourceInfo;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.datamodel.DataModel;

import java.util.List;
import java.util.Map;

/**
 * A request to read a data source.
 */
public interface ReadData {

    List<LocInfo> getInputLocations();

    Parameters getParameters();

    User getUser();

    /** The data source's attributes (e.g. "context", "converter"). */
    Map<String, String> getAttributes();

    DataModel getDataModel();

    DataSourceInfo getDataSource();

    String getDsName();
}
