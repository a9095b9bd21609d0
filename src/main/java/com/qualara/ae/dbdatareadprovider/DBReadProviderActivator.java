package com.qualara.ae.dbdatareadprovider;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.OSGiModuleActivator;

/**
 * This is main activator class for the provider bundle
 */
public class DBReadProviderActivator extends OSGiModuleActivator {

    /**
     * One module per activator; getModule always returns this same instance.
     */
    private Module myModule = new DBReadProviderModule();

    @Override
    protected Module getModule() {
        return myModule;
    }
    
}
