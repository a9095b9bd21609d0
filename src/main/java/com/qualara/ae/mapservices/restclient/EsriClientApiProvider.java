package com.qualara.ae.mapservices.restclient;

import com.qualara.ae.mapservices.restclient.api.ApiContext;
import com.qualara.ae.mapservices.restclient.api.MapServicesClientApi;

/**
 * Service that hands out map-service clients, one per call, for the given context.
 */
public interface EsriClientApiProvider {
  MapServicesClientApi getMapServicesClientApi(ApiContext apiContext);
}
