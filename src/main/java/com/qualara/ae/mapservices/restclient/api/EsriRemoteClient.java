/*
 * Serves as the client for one ApiContext: it keeps the context's locale and one HttpController,
 * and hands out query APIs that are built on itself. Each getQueryApi or getQueryBundleApi call
 * returns a new wrapper object, but every wrapper sends its requests through this same controller.
 */
package com.qualara.ae.mapservices.restclient.api;

import com.qualara.ae.mapservices.restclient.api.impl.EsriQueryApi;
import com.qualara.ae.mapservices.restclient.api.impl.EsriQueryBundleApi;
import com.qualara.ae.mapservices.restclient.exception.EsriClientRequestException;
import com.qualara.ae.mapservices.restclient.impl.HttpController;

import java.util.Locale;

public class EsriRemoteClient implements MapServicesClientApi {

  private Locale locale;
  
  private HttpController http;
  
  public EsriRemoteClient(ApiContext context){
    this.locale = context.getLocale();
    this.http = new HttpController(context, this);
  }
  
  public Locale getLocale() {
    return locale;
  }
  
  public HttpController getHttpController() {
    return http;
  }

  public QueryApi getQueryApi(){
    return new EsriQueryApi(this);
  }
  
  public QueryBundleApi getQueryBundleApi(){
    return new EsriQueryBundleApi(this);
  }

  /**
   * Login and logout do nothing, so no session step has to happen before the first request.
   */
  public void login() throws EsriClientRequestException {
    //empty - no login process
  }
  
  public void logout() throws EsriClientRequestException {
    //empty - no logout process
  }

}
