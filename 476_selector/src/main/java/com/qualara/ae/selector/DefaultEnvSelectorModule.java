/*
 * Publishes one default selector as the execution shell selector service in the shared service
 * registrar when the module boots, and takes that service entry out again on release. The selector
 * is created with the module, so boot and release only register and remove an object that already
 * exists. The descriptor reports fixed identity strings.
 */
package com.qualara.ae.selector;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.selector.impl.DefaultSelector;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 *  A default environment selector module providing pluggable selector
 */
public class DefaultEnvSelectorModule implements ReleasableModule
{

    /**
     * Registers the instance made at construction, so repeated boots of one module register the
     * same selector object.
     */
    @Override
    public void boot()
    {
        ServiceRegistrar.get().registerService(ExecutionShellSelector.class, selector);
    }

    /**
     * Builds a new anonymous descriptor on each call; every getter returns a constant, so no state
     * is shared.
     */
    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        return new ModuleDescriptor()
        {

            @Override
            public String getModuleName()
            {
                return "defaultenvselector";
            }

            @Override
            public String getVendor()
            {
                return "Example Vendor";
            }

            @Override
            public String getVersion()
            {
                return "2.1.0.1";
            }

            @Override
            public String getBuild()
            {
                return "151";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
        };
    }

    /**
     * Removal is keyed by the service interface alone, not by the selector instance that boot
     * registered.
     */
    @Override
    public void release()
    {
        ServiceRegistrar.get().removeService(ExecutionShellSelector.class);
    }
    
    /**
     * Initialised when the module is constructed, so it is set before boot can register it.
     */
    private ExecutionShellSelector selector = new DefaultSelector();
}
