package com.qualara.ae.mapservices.restclient.api;

/**
 * Builds the map-service URLs of the queries.
 */
public interface QueryURLBuilderApi {

  String getServerMetaData();

  String getLayerMetaData(int layer);

  String getRecordCount(int layer);

  String getRecordJson(String idName, int layer, int start, int length);

  String getIds(int layer);
}
