package com.qualara.ae.pcs.autodetection;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pcs.autodetection.service.PCSAutoDectionService;
import com.qualara.ae.pcs.autodetection.service.impl.PCSAutoDectionServiceImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * 
 * PCSAutodectionModule
 * 
 * Class that acts as an entry point for the PCS Autodetection Project. 
 * It boots the service's implementation and registers it.
 * Also, it should be the only one referring the service implementation.
 */
public class PCSAutodectionModule implements ReleasableModule
{
	public PCSAutodectionModule()
	{
	}
	
	@Override
	public void boot()
	{
		PCSAutoDectionService service = new PCSAutoDectionServiceImpl();
		// Registered under the interface rather than the implementation class, so callers look it
		// up by PCSAutoDectionService.
		ServiceRegistrar.get().registerService(PCSAutoDectionService.class, service);
	}
		
	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call returns a new descriptor whose values are fixed strings.
		return new ModuleDescriptor()
		{
			@Override
			public String getModuleName()
			{
				return "pcsautodection";
			}

			@Override
			public String getVendor()
			{
				return "IBM";
			}

			@Override
			public String getVersion()
			{
				return "3.1.0.0";
			}

			@Override
			public String getBuild()
			{
				return "130";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright IBM Corp. 2014";
			}
		};
	}

	@Override
	public void release()
	{
		// Uses the same interface class key that boot registers under, so this undoes boot's
		// registration.
		ServiceRegistrar.get().removeService(PCSAutoDectionService.class);   
	}
}
