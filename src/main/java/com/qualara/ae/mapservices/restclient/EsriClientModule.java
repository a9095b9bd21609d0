/*
 * Plugs the map-services REST client into the module system. boot registers an
 * EsriClientApiProvider with the shared ServiceRegistrar, release removes that registration, and
 * the descriptor reports fixed name and version strings. A caller that looks up the provider
 * between boot and release gets a factory that builds one EsriRemoteClient per ApiContext.
 */
package com.qualara.ae.mapservices.restclient;

import com.qualara.ae.mapservices.restclient.api.ApiContext;
import com.qualara.ae.mapservices.restclient.api.EsriRemoteClient;
import com.qualara.ae.mapservices.restclient.api.MapServicesClientApi;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class EsriClientModule implements ReleasableModule {

  public void boot() {
    ServiceRegistrar.get().registerService(EsriClientApiProvider.class,
        new EsriClientApiProvider() {

          // Each call builds a new client, so separate contexts never share a client or its
          // HttpController.
          public MapServicesClientApi getMapServicesClientApi(ApiContext apiContext) {
            return new EsriRemoteClient(apiContext);
          }

        });
  }

  public ModuleDescriptor getModuleDescriptor() {
    return new ModuleDescriptor() {

      public String getModuleName() {
        return "esrimapservicesclient";
      }

      public String getVendor() {
        return "ExampleVendor";
      }

      public String getVersion() {
        return "1.0.0";
      }

      public String getBuild() {
        return "000";
      }

      public String getCopyright() {
        return "(c) Copyright ExampleVendor Corp. 2013";
      }

    };
  }

  public void release() {
    ServiceRegistrar.get().removeService(EsriClientApiProvider.class);
  }

}
