/*
 * Registers the component framework as a module: booting it does nothing, and getModuleDescriptor
 * builds a new anonymous descriptor on each call that returns fixed identity strings.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class ComponentFrameworkModule implements Module {

	/**
	 * Left empty, so booting this module has no effect.
	 */
	public void boot()
	{
	}

	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor(){

			// This name is the one value here that is not vendor or release metadata.
			public String getModuleName() {
				return "componentframework";
			}
			public String getVendor() {
				return "Example Vendor"; //$NON-NLS-1$
			}
			public String getVersion() {
				return "3.1.1.0"; //$NON-NLS-1$
			}
			public String getBuild() {
				return "41"; //$NON-NLS-1$
			}
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012"; //$NON-NLS-1$
			}
			
		};
	}

}
