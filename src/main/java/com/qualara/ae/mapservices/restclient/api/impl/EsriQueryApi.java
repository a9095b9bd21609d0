/*
 * Fetches raw JSON from the map service. Each method builds a URL with EsriQueryURLBuilderApi from
 * the client's ApiContext, sends it as a GET through the client's shared HttpController, and
 * decodes the response body as UTF-8. Failures after the send are logged at ERROR and turned into
 * a null string, or -1 for the record count, and callers have to test for these values.
 */
package com.qualara.ae.mapservices.restclient.api.impl;

import com.qualara.ae.mapservices.restclient.api.EsriRemoteClient;
import com.qualara.ae.mapservices.restclient.api.QueryApi;
import com.qualara.ae.mapservices.restclient.impl.Get;
import com.qualara.ae.mapservices.restclient.impl.HttpController;
import com.qualara.ae.mapservices.restclient.impl.RestResponse;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EsriQueryApi implements QueryApi {

  private static final Logger log = Logger.getLogger(EsriQueryApi.class);

  private EsriRemoteClient client;
  
  public EsriQueryApi(EsriRemoteClient client){
    this.client = client;
  }

  public String getServerMetaDataJson() {
    HttpController http = client.getHttpController();
    Get get = new Get(new EsriQueryURLBuilderApi(http.getApiContext()).getServerMetaData());
    RestResponse resp = http.send(get);
    // Any exception while decoding, including one thrown for a null body, is caught here, so the
    // caller gets null instead of an exception.
    try{
      return new String(resp.getContent(), "UTF-8");
    }catch(Exception e){
      if(log.isEnabledFor(Level.ERROR))
        log.error("Error on get Server Meta Data", e);
    }
    return null;
  }

  public String getLayerMetaDataJson(int layer) {
    HttpController http = client.getHttpController();
    Get get = new Get(new EsriQueryURLBuilderApi(http.getApiContext()).getLayerMetaData(layer));
    RestResponse resp = http.send(get);
    try{
      return new String(resp.getContent(), "UTF-8");
    }catch(Exception e){
      if(log.isEnabledFor(Level.ERROR))
        log.error("Error on get Layer Meta Data", e);
    }
    return null;
  }

  public String getRecordsJson(String idName, int layer, int start, int length) {
    HttpController http = client.getHttpController();
    Get get = new Get(new EsriQueryURLBuilderApi(http.getApiContext()).getRecordJson(idName, layer, start, length));
    RestResponse resp = http.send(get);
    try{
      return new String(resp.getContent(), "UTF-8");
    }catch(Exception e){
      if(log.isEnabledFor(Level.ERROR))
        log.error("Error on get Layer Json Records Data", e);
    }
    return null;
  }

  /**
   * Reads the count field of the returnCountOnly response. For example, a body of {"count": 42}
   * yields 42.
   */
  public int getRecCount(int layer) {
    HttpController http = client.getHttpController();
    Get get = new Get(new EsriQueryURLBuilderApi(http.getApiContext()).getRecordCount(layer));
    RestResponse resp = http.send(get);
    try{
      String json = new String(resp.getContent(), "UTF-8");
      StringReader reader = new StringReader(json);
      JsonDeflater jsonDeflater = new JsonDeflater();
      // A parse IOException is logged here and falls through to -1. Any other exception reaches
      // the outer catch and also gives -1.
      try {
        JObject jsonObject = jsonDeflater.deflateObject(reader);
        int maxRecordCount = jsonObject.getInt("count");
        return maxRecordCount;
      } catch (IOException e) {
        if(log.isEnabledFor(Level.ERROR))
          log.error("Error on get rec count", e);
      }
    }catch(Exception e){
      if(log.isEnabledFor(Level.ERROR))
        log.error("Error on get rec count", e);
    }
    // -1 marks failure because a real count is never negative. The paging iterator in
    // EsriQueryBundleApi compares against this value, so -1 produces no pages.
    return -1;
  }

  /**
   * Asks for the object ids only. EsriQueryBundleApi reads the id field name and the id list from
   * this body.
   */
  public String getIdsJson(int layer) {
    HttpController http = client.getHttpController();
    Get get = new Get(new EsriQueryURLBuilderApi(http.getApiContext()).getIds(layer));
    RestResponse resp = http.send(get);
    try{
      return new String(resp.getContent(), "UTF-8");
    }catch(Exception e){
      if(log.isEnabledFor(Level.ERROR))
        log.error("Error on get Ids", e);
    }
    return null;
  }

}
