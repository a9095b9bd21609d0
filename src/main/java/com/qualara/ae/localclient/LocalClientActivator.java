package com.qualara.ae.localclient;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.OSGiModuleActivator;

/**
 * Hands the OSGi activator one LocalClientModule, created together with the activator.
 */
public class LocalClientActivator extends OSGiModuleActivator
{
	private Module myModule = new LocalClientModule();

	@Override
	protected Module getModule()
	{
		return myModule;
	}

}
