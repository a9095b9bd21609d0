/*
 * Describes this module with fixed identity data and needs no startup work.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class ComponentFrameworkModule implements Module 
{

	@Override
    public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new descriptor whose getters all return constant literals.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "componentframework"; //$NON-NLS-1$
			}
			public String getVendor() {
				return "Example Vendor"; //$NON-NLS-1$
			}
			public String getVersion() {
				return "3.5.0.0"; //$NON-NLS-1$
			}
			public String getBuild() {
				return "406"; //$NON-NLS-1$
			}
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012"; //$NON-NLS-1$
			}
		};
	}
	
	/**
	 * Empty, so booting this module has no effect.
	 */
	@Override
	public void boot()
	{
	}
	
}
