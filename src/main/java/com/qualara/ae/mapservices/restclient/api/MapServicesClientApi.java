/*
 * A client of one map service: parsed and raw JSON query views, plus login and logout, which may
 * raise request errors.
 */
package com.qualara.ae.mapservices.restclient.api;

import com.qualara.ae.mapservices.restclient.exception.EsriClientRequestException;

public interface MapServicesClientApi {

  QueryApi getQueryApi();

  QueryBundleApi getQueryBundleApi();

  void login() throws EsriClientRequestException;

  void logout() throws EsriClientRequestException;
}
