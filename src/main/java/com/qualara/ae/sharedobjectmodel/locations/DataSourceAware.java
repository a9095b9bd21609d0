package com.qualara.ae.sharedobjectmodel.locations;

/** A location read through a data source of a given type (e.g. "sql"). */
public interface DataSourceAware {

    String getDataSourceType();
}
