/*
 * Registers an HCatalogMetaData builder under "hcatalog" with the DatabaseMetaService once that
 * service becomes available. Release unregisters the builder under the same id if the service is
 * still present, and the descriptor reports a fixed module name, vendor and version.
 */
package com.qualara.ae.hcatalogmetastore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Attaches the "hcatalog" meta builder (Hive metastore browsing) to the database meta service.
 */
public class HCatalogMetastoreModule implements ReleasableModule {

	/**
	 * Registration and removal both use this id, so the two must stay in step.
	 */
	static final String BUILDER_ID = "hcatalog";

	@Override
	public void boot() {
		// Registration waits in the listener, so boot still works when the meta service starts
		// after this module.
		ServiceRegistrar.get().onService(DatabaseMetaService.class, new ServiceRegistrar.ServiceListener() {
			@Override
			public void available() {
				((DatabaseMetaService) ServiceRegistrar.get().getService(DatabaseMetaService.class))
						.registerMetaBuilder(BUILDER_ID, new HCatalogMetaData());
			}
		});
	}

	@Override
	public void release() {
		// getServiceOrNull returns null when the meta service has already gone, and then there is
		// nothing to unregister.
		DatabaseMetaService service = (DatabaseMetaService) ServiceRegistrar.get().getServiceOrNull(DatabaseMetaService.class);
		if (service != null) {
			service.unregisterMetaBuilder(BUILDER_ID);
		}
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "hcatalogmetastore";
			}

			@Override
			public String getVendor() {
				return "Qualara";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "1";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Qualara";
			}
		};
	}
}
