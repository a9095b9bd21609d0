/*
 * Message ids of the map-service client. Each constant carries a code and a sub-code, and the
 * enum's class name is the bundle its texts are looked up in.
 */
package com.qualara.ae.mapservices.restclient.i18n;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the map-service client.
 */
public enum Messages implements LocMsgId {

  MAP_SERVICE_QUERY_FAILED ("AEQAE2611E", "500");

  private String code;
  private String subCode;

  private Messages(String code, String subCode) {
    this.code = code;
    this.subCode = subCode;
  }

  public String getCode() {
    return code;
  }

  public String getSubCode() {
    return subCode;
  }

  public String getBundleName() {
    return this.getClass().getName();
  }
}
