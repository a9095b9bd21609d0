/*
 * Registers a database-backed data read provider under the key "sql" with the data read provider
 * service, and removes it again on release. Registration only happens when the service's
 * availability listener fires, so release can find nothing to remove.
 */
package com.qualara.ae.dbdatareadprovider;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.utilities.services.ServiceRegistrar;

public class DBReadProviderModule implements ReleasableModule {
  /**
   * {@inheritDoc}
   */
  public void boot() {
    // Registration sits in the listener's available callback rather than running directly, so it
    // waits for the service to be present.
    ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener() {
      public void available() {
        ((DataReadProviderService)ServiceRegistrar.get().getService(DataReadProviderService.class)).registerProvider(new DatabaseDataReadProvider(), 
            "sql");
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  public ModuleDescriptor getModuleDescriptor() {
    // Each call builds a new descriptor that returns fixed literal values.
    return new ModuleDescriptor() {
      public String getVersion() {
        return "2.1.0.1";
      }
      public String getModuleName() {
        return "dbreadprovider";
      }
      public String getBuild() {
        return "151";
      }
      public String getVendor() {
        return "IBM";
      }
      public String getCopyright() {
        return "(c) Copyright IBM Corp. 2012";
      }
    };
  }

  /**
   * {@inheritDoc}
   */
  public void release() {
    // The null-returning lookup lets release run when the service is absent; removal uses the same
    // "sql" key that boot registered.
    DataReadProviderService s = (DataReadProviderService)ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
    if (s != null) {
      s.removeProvider("sql");
    }
  }
}
