package com.qualara.ae.mapservices.restclient.api;

/**
 * Map-service queries answered as raw JSON text.
 */
public interface QueryApi {

  String getServerMetaDataJson();

  String getLayerMetaDataJson(int layer);

  String getRecordsJson(String idName, int layer, int start, int length);

  int getRecCount(int layer);

  String getIdsJson(int layer);
}
