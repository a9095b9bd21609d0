/*
 * Hands the base activator one ComponentFrameworkModule, created along with the activator and
 * returned on every getModule call.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.OSGiModuleActivator;

public class ComponentFrameworkActivator extends OSGiModuleActivator {
	
	private Module myModule = new ComponentFrameworkModule();

	@Override
	protected Module getModule() {
		return myModule;
	}
	
}
