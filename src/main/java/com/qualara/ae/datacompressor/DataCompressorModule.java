/*
 * Boots and releases the compressor service. boot builds a new service, registers the gzip codec
 * class under two names and publishes the service in the shared registrar. release removes that
 * registration again.
 */
package com.qualara.ae.datacompressor;

import com.qualara.ae.datacompressor.codec.GZipCompressor;
import com.qualara.ae.datacompressordef.DataCompressorService;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Registers the DataCompressorService with the gzip codec (names "gz" and "gzip").
 */
public class DataCompressorModule implements ReleasableModule {

	@Override
	public void boot() {
		DataCompressorService service = new DataCompressorServiceImpl();
		// Both names point to the same class, and the service lowercases names, so "GZ" or "Gzip"
		// also resolve.
		service.registerCompressor("gz", GZipCompressor.class);
		service.registerCompressor("gzip", GZipCompressor.class);
		ServiceRegistrar.get().registerService(DataCompressorService.class, service);
	}

	@Override
	public void release() {
		// Only the registrar entry is dropped; this module keeps no reference to the service built
		// in boot.
		ServiceRegistrar.get().removeService(DataCompressorService.class);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "datacompressor";
			}

			public String getVendor() {
				return "Qualara";
			}

			public String getVersion() {
				return "1.0";
			}

			public String getBuild() {
				return "1";
			}

			public String getCopyright() {
				return "";
			}
		};
	}
}
