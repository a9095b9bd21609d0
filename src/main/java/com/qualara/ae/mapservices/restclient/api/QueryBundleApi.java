package com.qualara.ae.mapservices.restclient.api;

import com.qualara.ae.esri.LayerData;
import com.qualara.ae.esri.LayerMetaData;
import com.qualara.ae.esri.ObjectIds;
import com.qualara.ae.esri.ServicesMetaData;

import java.util.Iterator;

/**
 * Map-service queries answered as parsed objects.
 */
public interface QueryBundleApi {

  ServicesMetaData getServerMetaData();

  LayerMetaData getLayerMetaData(int layer);

  LayerData getRecords(String idName, int layer, int start, int length);

  ObjectIds getObjectIds(int layer);

  /**
   * The layer's features, page records at a time, by object id.
   */
  Iterator<LayerData> getRecords(int layer, int page);
}
