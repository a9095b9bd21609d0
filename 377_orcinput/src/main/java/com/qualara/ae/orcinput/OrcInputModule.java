/*
 * Adds ORC input support by registering three handlers with shared services: a split builder keyed
 * by the ORC location-info class name, a read provider under "orc", and a default reader for that
 * class. Each registration waits in a listener until its service becomes available, so boot does
 * not depend on the order in which services start. release looks up two of those services directly
 * and removes entries using the same keys.
 */
package com.qualara.ae.orcinput;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.DefaultInputLocInfoReader;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.orcinput.read.OrcDataReadProvider;
import com.qualara.ae.orcinput.read.OrcDefaultDataReadProvider;
import com.qualara.ae.orcinput.split.OrcInputSplitBuilder;
import com.qualara.mapreduce.hadoop.job.HadoopInputSplitBuilderRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Performs the registration of the orc input providers
 */
public class OrcInputModule implements ReleasableModule {

	@Override
	public void boot() {
		// The split builder is keyed by the fully qualified class name, which release reuses to
		// remove it.
		ServiceRegistrar.get().onService(HadoopInputSplitBuilderRegistrar.class, new ServiceRegistrar.ServiceListener() {

			@Override
			public void available() {
				((HadoopInputSplitBuilderRegistrar) ServiceRegistrar.get().getService(HadoopInputSplitBuilderRegistrar.class)).register(
						ORCFileLocInfo.class.getName(), OrcInputSplitBuilder.getDefault());
			}

		});

		// The key "orc" must match the one passed to removeProvider in release.
		ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener() {

			@Override
			public void available() {
				((DataReadProviderService) ServiceRegistrar.get().getService(DataReadProviderService.class)).registerProvider(
						new OrcDataReadProvider(), "orc");
			}

		});

		// This registration is keyed by the class object, not its name as with the split builder.
		ServiceRegistrar.get().onService(DefaultInputLocInfoReader.class, new ServiceRegistrar.ServiceListener() {

			@Override
			public void available() {
				((DefaultInputLocInfoReader) ServiceRegistrar.get().getService(DefaultInputLocInfoReader.class)).registerDefaultReader(
						ORCFileLocInfo.class, new OrcDefaultDataReadProvider());
			}

		});

	}

	/**
	 * Services are fetched directly here rather than through listeners.
	 */
	@Override
	public void release() {
		((HadoopInputSplitBuilderRegistrar) ServiceRegistrar.get().getService(HadoopInputSplitBuilderRegistrar.class)).remove(ORCFileLocInfo.class
				.getName());
		((DataReadProviderService) ServiceRegistrar.get().getService(DataReadProviderService.class)).removeProvider("orc");
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor that returns constant metadata.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "orcinput";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "3";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}

}
