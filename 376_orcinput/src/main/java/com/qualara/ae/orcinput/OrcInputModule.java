/*
 * Adds ORC input support to three host services when the module boots. Each registration waits in
 * a listener until the registrar reports that its service is available, then fetches that service
 * and registers an ORC handler under a fixed key. The split builder is keyed by the ORCFileLocInfo
 * class name, the read provider by "orc", and the default reader by the ORCFileLocInfo class
 * itself. Release undoes all three using the same keys. getModuleDescriptor returns constant
 * identification strings.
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
import com.qualara.utilities.services.ServiceRegistrar.ServiceListener;

/**
 * Adds ORC input support to three host services; release removes the split builder, read
 * provider and default reader by the same keys used here.
 */
public class OrcInputModule implements ReleasableModule {
	
	@Override
	public void boot() {
		//Register ORC InputSplit-Builder
		ServiceRegistrar.get().onService(HadoopInputSplitBuilderRegistrar.class, new ServiceListener(){
			@Override
			public void available() {
				// The service is looked up inside the callback, not captured in boot, because it
				// may not exist until available is signalled.
				HadoopInputSplitBuilderRegistrar service = (HadoopInputSplitBuilderRegistrar) ServiceRegistrar.get().getService(HadoopInputSplitBuilderRegistrar.class);
				// The key is the name string, which must match the remove call in release.
				service.register(ORCFileLocInfo.class.getName(),OrcInputSplitBuilder.getDefault());						
			}
		});
		//Register ORC Data Reader Provider
		ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceListener(){
			@Override
			public void available() {
				DataReadProviderService service = (DataReadProviderService) ServiceRegistrar.get().getService(DataReadProviderService.class);
				// A new provider instance is created on each call to available, and it is keyed by
				// "orc" to match removeProvider in release.
				service.registerProvider(new OrcDataReadProvider(), "orc");						
			}
		});		
		//Register ORC default reader for ORC file locations
		ServiceRegistrar.get().onService(DefaultInputLocInfoReader.class, new ServiceListener(){
			@Override
			public void available() {
				DefaultInputLocInfoReader service = (DefaultInputLocInfoReader) ServiceRegistrar.get().getService(DefaultInputLocInfoReader.class);
				// This registration is keyed by the Class object rather than its name, unlike the
				// split builder.
				service.registerDefaultReader(ORCFileLocInfo.class, new OrcDefaultDataReadProvider());
			}   	
		});
	}
	
	
	@Override
	public ModuleDescriptor getModuleDescriptor() {		
		// A new anonymous descriptor is built on every call, but its values never change.
		return new ModuleDescriptor() {			
			@Override
			public String getModuleName() {				
				return "orcinput";
			}
			
			@Override
			public String getVendor() {				
				return "Acme Analytics";
			}
			
			@Override
			public String getVersion() {				
				return "3.6.0.0";
			}
			
			@Override
			public String getBuild() {				
				return "39";
			}
			
			@Override
			public String getCopyright() {				
				return "(c) Copyright Acme Analytics 2012";
			}
		};
	}

	/**
	 * Unlike boot, release does not wait for the services; it fetches each one directly from the
	 * registrar.
	 */
	@Override
	public void release() {
		((HadoopInputSplitBuilderRegistrar)ServiceRegistrar.get().getService(HadoopInputSplitBuilderRegistrar.class)).remove(ORCFileLocInfo.class.getName());
		((DataReadProviderService)ServiceRegistrar.get().getService(DataReadProviderService.class)).removeProvider("orc");
		((DefaultInputLocInfoReader)ServiceRegistrar.get().getService(DefaultInputLocInfoReader.class)).unregisterDefaultReader(ORCFileLocInfo.class);
	}
	
}
