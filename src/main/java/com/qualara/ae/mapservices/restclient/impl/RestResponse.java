package com.qualara.ae.mapservices.restclient.impl;

/**
 * The status and body of a map-service answer.
 */
public class RestResponse {

  private final int status;

  private final byte[] content;

  public RestResponse(int status, byte[] content) {
    this.status = status;
    this.content = content;
  }

  public int getStatus() {
    return status;
  }

  public byte[] getContent() {
    return content;
  }
}
