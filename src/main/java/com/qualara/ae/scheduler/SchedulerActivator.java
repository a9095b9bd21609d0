/*
 * Hands the OSGi activator base class one SchedulerModule, created with the activator and returned
 * on every request.
 */
package com.qualara.ae.scheduler;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.OSGiModuleActivator;

public class SchedulerActivator extends OSGiModuleActivator {

	private Module myModule = new SchedulerModule();

	@Override
	protected Module getModule() {
		return myModule;
	}

}
