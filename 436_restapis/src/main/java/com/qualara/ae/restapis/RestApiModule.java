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

public class RestApiModule extends AbstractRuleDispatcherRegistrationModule implements Module {
    
    /**
     * Filled only in the constructor; after that, the code here never adds to it or removes from
     * it.
     */
    private List<RequestExecutor> allExecutors = new ArrayList<RequestExecutor>();
    
    public RestApiModule() {
        // Collect the request executors of every REST API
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
     * Returns the field itself rather than a copy, so any change a caller makes to the list
     * changes this module's executor set.
     */
    public List<RequestExecutor> getRequestExecutors(){
        return allExecutors;
    }
    
    /**
     * Each call builds a new anonymous descriptor, but every instance returns the same constant
     * values.
     */
    public ModuleDescriptor getModuleDescriptor() {             
        return new ModuleDescriptor(){
            
            public String getModuleName() {
                return "restapi";
            }

            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() { 
                return "3.5.0.0";
            }

            public String getBuild() {
                return "406";
            }
            
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2013";
            }            
        };
    }
}
