/*
 * Supplies the OSGi activator for the path service, handing it a single PathServiceModule instance
 * to run.
 */
package com.qualara.ae.pathservice;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.OSGiModuleActivator;

public class PathServiceActivator extends OSGiModuleActivator {

    private Module myModule = new PathServiceModule();

    @Override
    protected Module getModule() {
       return myModule;
    }
 
}
