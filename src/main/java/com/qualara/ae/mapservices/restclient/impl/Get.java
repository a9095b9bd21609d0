package com.qualara.ae.mapservices.restclient.impl;

/**
 * One GET request to the map service.
 */
public class Get {

  private final String url;

  public Get(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
