/*
 * Plugs ORC file support into the engine on boot and takes it out again on release. boot defers
 * three registrations to listener callbacks, one per service: a split builder keyed by the
 * ORCFileLocInfo class name, a read provider keyed by "orc", and a default reader keyed by the
 * ORCFileLocInfo class itself. release removes the same three entries by the same keys.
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

public class OrcInputModule implements ReleasableModule {

	/**
	 * Nothing is registered directly here; each entry is added inside an available() callback, so
	 * the order in which the services appear decides the order of registration.
	 */
	@Override
	public void boot() {

		// register ORC input split
		ServiceRegistrar.get().onService(HadoopInputSplitBuilderRegistrar.class, new ServiceRegistrar.ServiceListener() {

			public void available() {
				// The service is looked up again inside the callback rather than captured from
				// boot, and needs a cast from the registrar's lookup result.
				HadoopInputSplitBuilderRegistrar inputSplitBuilderRegistrar = (HadoopInputSplitBuilderRegistrar) ServiceRegistrar.get().getService(HadoopInputSplitBuilderRegistrar.class);

				// register a input split provider for the orc data file format type.
				inputSplitBuilderRegistrar.register(ORCFileLocInfo.class.getName(), OrcInputSplitBuilder.getDefault());
			}
		});
		// register ORC input data read provider
		ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceRegistrar.ServiceListener() {

			public void available() {
				DataReadProviderService dataReadProviderService = (DataReadProviderService) ServiceRegistrar.get().getService(DataReadProviderService.class);

				// register a input data read provider for the orc data file format type.
				dataReadProviderService.registerProvider(new OrcDataReadProvider(), "orc"); //$NON-NLS-1$
			}
		});

		ServiceRegistrar.get().onService(DefaultInputLocInfoReader.class, new ServiceRegistrar.ServiceListener() {

			@Override
			public void available() {
				DefaultInputLocInfoReader defaultInputLocInfoReader = (DefaultInputLocInfoReader) ServiceRegistrar
						.get().getService(DefaultInputLocInfoReader.class);
				// Keyed by the Class object, while the split builder is keyed by the class name
				// string; release must use the matching key form for each.
				defaultInputLocInfoReader.registerDefaultReader(ORCFileLocInfo.class,
						new OrcDefaultDataReadProvider());

			}
		});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Builds a new anonymous descriptor on every call; all values are fixed constants.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "orcinput"; //$NON-NLS-1$
			}

			@Override
			public String getVendor() {
				return "Example Corp"; //$NON-NLS-1$
			}

			@Override
			public String getVersion() {
				return "3.5.0.0"; //$NON-NLS-1$
			}

			@Override
			public String getBuild() {
				return "101"; //$NON-NLS-1$
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Corp. 2012"; //$NON-NLS-1$
			}
		};
	}

	@Override
	public void release() {

		// release looks each service up with no null check, so all three services must still be
		// registered when it runs.
		HadoopInputSplitBuilderRegistrar inputSplitBuilderRegistrar = (HadoopInputSplitBuilderRegistrar) ServiceRegistrar
				.get().getService(HadoopInputSplitBuilderRegistrar.class);

		inputSplitBuilderRegistrar.remove(ORCFileLocInfo.class.getName());

		DataReadProviderService dataReadProviderService = (DataReadProviderService) ServiceRegistrar.get()
				.getService(DataReadProviderService.class);

		dataReadProviderService.removeProvider("orc"); //$NON-NLS-1$

		DefaultInputLocInfoReader defaultInputLocInfoReader = (DefaultInputLocInfoReader) ServiceRegistrar.get()
				.getService(DefaultInputLocInfoReader.class);
		defaultInputLocInfoReader.unregisterDefaultReader(ORCFileLocInfo.class);

	}
}
