package com.qualara.ae.componentframework;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

/**
 * The component framework module. To load this module:
 * "com.qualara.ae.componentframework.ComponentFrameworkModule"
 */
public class ComponentFrameworkModule implements Module {

	/**
	 * Boots the component framework module.
	 */
	public void boot() {
		// nothing to do
	}

	/**
	 * Returns the module descriptor of this module.
	 */
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new descriptor, but every getter returns a fixed literal, so the
		// instances carry no state and are interchangeable.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "componentframework"; //$NON-NLS-1$
			}

			public String getVendor() {
				return "Examplesoft"; //$NON-NLS-1$
			}

			public String getVersion() {
				return "3.5.0.0"; //$NON-NLS-1$
			}

			// The build number is kept as a string, separate from the version.
			public String getBuild() {
				return "129"; //$NON-NLS-1$
			}

			public String getCopyright() {
				return "(c) Copyright Examplesoft 2011, 2012"; //$NON-NLS-1$
			}
		};
	}
}
