/*
 * Describes the module with fixed metadata strings and gathers the REST request executors from
 * five API packages into a single list, which getRequestExecutors builds and returns on each call.
 */
package com.qualara.ae.resttaapis;

import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.rest.AbstractRuleDispatcherRegistrationModule;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.restcategorybuilderapi.RestCategoryBuilderApiExecutors;
import com.qualara.ae.restclusterbuilderapi.RestClusterBuilderApiExecutors;
import com.qualara.ae.restdatadisplayapi.RestDataDisplayApiExecutors;
import com.qualara.ae.restinteractivescoringapi.RestInteractiveScoringApiExecutors;
import com.qualara.ae.resttaapi.ResttaApiExecutors;

import java.util.ArrayList;
import java.util.List;

public class ResttaApiModule extends AbstractRuleDispatcherRegistrationModule implements Module {

    /**
     * Holds the list built by the most recent getRequestExecutors call; each call replaces it
     * rather than appending to it.
     */
    private List<RequestExecutor> allExecutors;

    /**
     * Each call creates a new anonymous descriptor whose getters return constant strings.
     */
    public ModuleDescriptor getModuleDescriptor() {
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "resttaapi";
            }

            public String getVendor() {
                return "Acme Analytics";
            }

            public String getVersion() {
                return "3.6.0.0";
            }

            public String getBuild() {
                return "24";
            }

            /**
             * Retrieves the copyright text for the module.
             *
             * @return	The copyright text.
             */
            public String getCopyright() {
                return "(c) Copyright Acme Analytics 2011, 2012";
            }
        };
    }

    public List<RequestExecutor> getRequestExecutors() {
        // A fresh list on every call keeps repeated calls from piling up copies; executors are not
        // deduplicated across packages.
        allExecutors = new ArrayList<RequestExecutor>();
        // List order follows these addAll calls, with this package's executors first and data
        // display last.
        allExecutors.addAll(ResttaApiExecutors.getExecutors());
        allExecutors.addAll(RestCategoryBuilderApiExecutors.getExecutors());
        allExecutors.addAll(RestClusterBuilderApiExecutors.getExecutors());
        allExecutors.addAll(RestInteractiveScoringApiExecutors.getExecutors());
        allExecutors.addAll(RestDataDisplayApiExecutors.getExecutors());
        // Returns the stored field itself, so a caller's changes to it persist until the next
        // call.
        return allExecutors;
    }

}
