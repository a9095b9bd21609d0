package com.qualara.ae.restapis;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.rest.AbstractRuleDispatcherRegistrationModule;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.restanalyticapi.RestExecutors;
import com.qualara.ae.restconsumerapi.RestConsumerExecutors;
import com.qualara.ae.restcontainerapi.RestContainerExecutors;
import com.qualara.ae.restcoordinatesystemapi.RestCoordinateSystemExecutors;
import com.qualara.ae.restdatasourceapi.RestDatasourceApiExecutors;
import com.qualara.ae.restfileapi.RestFileExecutors;
import com.qualara.ae.resthealthapi.RestHealthExecutors;
import com.qualara.ae.restnativefileapi.RestNativeFileExecutors;
import com.qualara.ae.restprojectapi.RestProjectExecutors;
import com.qualara.ae.restprovisionapi.RestProvisionExecutors;
import com.qualara.ae.restsecurityapi.RestSecurityExecutors;
import com.qualara.ae.restservermanagementapi.RestServerManagementExecutors;
import com.qualara.ae.restusermanagementapi.RestUserManagementExecutors;

import java.util.ArrayList;
import java.util.List;

public class RestApiModule extends AbstractRuleDispatcherRegistrationModule implements Module
{
    /**
     * Filled only by the constructor. The getter hands out this same instance, so any change a
     * caller makes to it changes the module's own list.
     */
    private List<RequestExecutor> allExecutors = new ArrayList<RequestExecutor>();

    /**
     * Executors are appended in the order of these calls, so project executors come first and
     * provision executors last. A List keeps duplicates, so an executor returned by two groups
     * would appear twice.
     */
    public RestApiModule()
    {
        allExecutors.addAll(RestProjectExecutors.getExecutors());
        allExecutors.addAll(RestSecurityExecutors.getExecutors());
        allExecutors.addAll(RestNativeFileExecutors.getExecutors());
        allExecutors.addAll(RestHealthExecutors.getExecutors());
        allExecutors.addAll(RestFileExecutors.getExecutors());
        allExecutors.addAll(RestDatasourceApiExecutors.getExecutors());
        allExecutors.addAll(RestContainerExecutors.getExecutors());
        allExecutors.addAll(RestConsumerExecutors.getExecutors());
        allExecutors.addAll(RestExecutors.getExecutors());
        allExecutors.addAll(RestCoordinateSystemExecutors.getExecutors());
        allExecutors.addAll(RestServerManagementExecutors.getExecutors());
        allExecutors.addAll(RestUserManagementExecutors.getExecutors());
        allExecutors.addAll(RestProvisionExecutors.getExecutors());
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<RequestExecutor> getRequestExecutors()
    {
        return allExecutors;
    }
    
    public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on every call. Its getters all return constants, so
		// any two instances report the same values.
		ModuleDescriptor rBaseModuleDescriptor = new ModuleDescriptor() 
		{
			@Override
			public String getModuleName() {
				return "restapi";
			}

			@Override
			public String getVendor() {
				return "Acme Analytics";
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
				return "(c) Copyright Acme Analytics 2011, 2013";
			}
		};
		
		return rBaseModuleDescriptor;
	}

}
