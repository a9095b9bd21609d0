/*
 * Opens one connection per request and sends the client's locale as Accept-Language. It reads the
 * whole body into memory, disconnects, and returns the status with the bytes.
 */
package com.qualara.ae.mapservices.restclient.impl;

import com.qualara.ae.mapservices.restclient.api.ApiContext;
import com.qualara.ae.mapservices.restclient.api.EsriRemoteClient;
import com.qualara.ae.mapservices.restclient.exception.EsriClientRequestException;
import com.qualara.ae.mapservices.restclient.i18n.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the client's requests. An error status still gives a response with the error body, which the
 * callers check; a request that cannot be made at all raises MAP_SERVICE_QUERY_FAILED.
 */
public class HttpController {

  private final ApiContext apiContext;

  private final EsriRemoteClient client;

  public HttpController(ApiContext apiContext, EsriRemoteClient client) {
    this.apiContext = apiContext;
    this.client = client;
  }

  public ApiContext getApiContext() {
    return apiContext;
  }

  public RestResponse send(Get get) {
    HttpURLConnection con = null;
    try {
      con = (HttpURLConnection) new URL(get.getUrl()).openConnection();
      // The locale comes from the client, not the ApiContext; for example, Locale.US is sent as
      // "en-US".
      if (client.getLocale() != null)
        con.setRequestProperty("Accept-Language", client.getLocale().toLanguageTag());
      int status = con.getResponseCode();
      // Statuses of 400 and up read the error stream, which can be null, so a 404 with no body
      // gives a zero-length content.
      InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      if (in != null) {
        try {
          // transferTo copies until end of stream, so the whole answer is held in memory.
          in.transferTo(body);
        } finally {
          in.close();
        }
      }
      return new RestResponse(status, body.toByteArray());
    } catch (IOException e) {
      throw new EsriClientRequestException(Messages.MAP_SERVICE_QUERY_FAILED, get.getUrl(), e);
    } finally {
      // The connection is dropped in every case, including after the exception above.
      if (con != null)
        con.disconnect();
    }
  }
}
