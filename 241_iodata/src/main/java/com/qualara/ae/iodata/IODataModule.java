package com.qualara.ae.iodata;

import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Boot class for the I/O Data module. This class registers the I/O data service
 * with the service registrar on boot and removes it again on release.
 */
public class IODataModule implements ReleasableModule
{
    /**
     * Each boot creates a new IODataServiceImpl and registers it under the IODataService interface
     * class.
     */
    public void boot() 
    {
        // Register IOData Service
        ServiceRegistrar.get().registerService(IODataService.class,new IODataServiceImpl());
    }
    
    /**
     * Returns a new descriptor on every call; all its values are fixed strings.
     */
    public ModuleDescriptor getModuleDescriptor() {
        return new ModuleDescriptor() {
    	    @Override
    	    public String getModuleName() {
    		return "iodata";
    	    }
    
    	    @Override
    	    public String getVendor() {
    		return "Northwind";
    	    }
    
    	    @Override
    	    public String getVersion() {
    		return "3.6.0.0";
    	    }
    
    	    @Override
    	    public String getBuild() {
    		return "39";
    	    }
    
    	    @Override
    	    public String getCopyright() {
    		return "(c) Copyright Northwind Corp. 2012";
    	    }
        };
    }
    
    /**
     * Undoes boot by removing the service under the same IODataService interface key; boot and
     * release must keep using the same key.
     */
    public void release() {
        ServiceRegistrar.get().removeService(IODataService.class);
    }
}
