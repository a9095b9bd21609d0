package com.qualara.ae.mapservices.restclient.utils;

import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;

import java.io.StringReader;

public class EsriQueryUtils {

  /**
   * True when the answer is empty, is not a JSON object, or carries the map service's "error"
   * member.
   */
  public static boolean isFailedQuery(String json) {
    if (json == null || json.trim().isEmpty())
      return true;
    try {
      JObject jObject = new JsonDeflater().deflateObject(new StringReader(json));
      return jObject == null || jObject.has("error");
    } catch (Exception e) {
      return true;
    }
  }
}
