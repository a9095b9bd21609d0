/*
 * Describes the component framework as a module through a descriptor of fixed identity strings,
 * with a boot step that does nothing.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

/**
 * Module entry for the component framework.
 */
public class ComponentFrameworkModule implements Module {
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but every getter returns a constant
		// literal, so all instances report identical values.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "componentframework";   //$NON-NLS-1$
			}

			public String getVendor() {
				return "Acme"; //$NON-NLS-1$
			}

			public String getVersion() {
				return "3.6.0.0"; //$NON-NLS-1$
			}

			public String getBuild() {
				return "39"; //$NON-NLS-1$
			}

			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2011, 2012"; //$NON-NLS-1$
			}

		};
	}

	/**
	 * The body is empty, so booting this module runs no initialization.
	 */
	public void boot() {
	}
}
