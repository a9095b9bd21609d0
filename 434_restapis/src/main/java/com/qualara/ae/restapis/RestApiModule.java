/*
 * Gathers request executors from thirteen REST API packages into one list when the module is
 * built, and exposes that list and a fixed module descriptor to the dispatcher registration base
 * class. The constructor fills the list once, and later calls only read it.
 */
package com.qualara.ae.restapis;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.rest.AbstractRuleDispatcherRegistrationModule;
import com.qualara.ae.rest.executor.RequestExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The REST API module entry point
 */
public class RestApiModule extends AbstractRuleDispatcherRegistrationModule implements Module {

    /**
     * Filled only in the constructor. The same instance is handed to every caller of
     * getRequestExecutors.
     */
    private List<RequestExecutor> allExecutors = new ArrayList<RequestExecutor>();
    
    /**
     * Executors keep the order of these calls, so project executors come first and provisioning
     * executors last. No duplicate check is made, so an executor returned by two packages would
     * appear twice.
     */
    public RestApiModule() {
        allExecutors.addAll(com.qualara.ae.restprojectapi.RestProjectExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.restsecurityapi.RestSecurityExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.restnativefileapi.RestNativeFileExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.resthealthapi.RestHealthExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.restfileapi.RestFileExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.restdatasourceapi.RestDatasourceApiExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.restcontainerapi.RestContainerExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.restconsumerapi.RestConsumerExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.restanalyticapi.RestExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.restcoordinatesystemapi.RestCoordinateSystemExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.restservermanagementapi.RestServerManagementExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.restusermanagementapi.RestUserManagementExecutors.getExecutors());
        allExecutors.addAll(com.qualara.ae.restprovisionapi.RestProvisionExecutors.getExecutors());
    }

    /**
     * Returns the field itself rather than a copy, so a caller that changes the list changes what
     * this module reports.
     */
    @Override
    public List<RequestExecutor> getRequestExecutors() {
        return allExecutors;
    }     
    
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Builds a new anonymous descriptor on each call. Every getter returns a constant, so
        // separate calls report identical values.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "restapi";
            }

            @Override
            public String getVendor() {
                return "Example Corp";
            }

            @Override
            public String getVersion() {
                return "3.6.0.0";
            }

            @Override
            public String getBuild() {
                return "358";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Corp. 2011, 2013";
            }
        };
    }

}
