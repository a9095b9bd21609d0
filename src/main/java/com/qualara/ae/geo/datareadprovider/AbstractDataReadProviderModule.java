package com.qualara.ae.geo.datareadprovider;

import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * A module that registers one read provider with the DataReadProviderService, under its data source
 * type, once that service is available; release removes it.
 */
public abstract class AbstractDataReadProviderModule implements ReleasableModule {

	/** The data source type the provider is registered under. */
	public abstract String getDataSourceType();

	public abstract DataReadProvider getDataReadProvider();

	@Override
	public void boot() {
		ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener() {
			@Override
			public void available() {
				ServiceRegistrar.get().getService(DataReadProviderService.class).registerProvider(getDataReadProvider(),
						getDataSourceType());
			}
		});
	}

	@Override
	public void release() {
		DataReadProviderService providerService = ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
		if (providerService != null) {
			providerService.removeProvider(getDataSourceType());
		}
	}
}
