package com.qualara.ae.iodatadef.parser;

import com.qualara.datamodel.DataModel;

/** Gives the data model of the records it reads. */
public interface DataModelProvider {

    DataModel getDataModel();
}
