/*
 * Hooks the IO data service into the module lifecycle: boot registers a new implementation with
 * the shared registrar under the IODataService interface, and release removes it by that same key.
 * The descriptor gives constant identifying strings.
 */
package com.qualara.ae.iodata;

import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class IODataModule implements ReleasableModule{

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.ReleasableModule#release()
	 */
	@Override
	public void release() {
		// Removal is keyed by the interface class, matching the key boot registers under.
		ServiceRegistrar.get().removeService(IODataService.class);
	}

	@Override
	public void boot() {
		// Each boot builds a new implementation instance, so objects looked up before a release
		// and reboot differ from those after.
		ServiceRegistrar.get().registerService(IODataService.class, new IODataServiceImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor whose getters return only fixed literals.
		return new ModuleDescriptor(){

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getModuleName()
			 */
			@Override
			public String getModuleName() {
				return "iodata"; //$NON-NLS-1$
			}

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getVendor()
			 */
			@Override
			public String getVendor() {
				return "IBM"; //$NON-NLS-1$
			}

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getVersion()
			 */
			@Override
			public String getVersion() {
				return "3.0.0.1"; //$NON-NLS-1$
			}

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getBuild()
			 */
			@Override
			public String getBuild() {
				return "302"; //$NON-NLS-1$
			}

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getCopyright()
			 */
			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012"; //$NON-NLS-1$
			}
			
		};
	}

}
