/*
 * Hands the OSGi module activator one OrchestratorModule, created with the activator and returned
 * on every call.
 */
package com.qualara.ae.orchestrator;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.OSGiModuleActivator;

public class OrchestratorActivator extends OSGiModuleActivator {

	private Module myModule = new OrchestratorModule();

	@Override
	protected Module getModule() {
		return myModule;
	}

}
