/*
 * Reports fixed module identity strings through a descriptor and merges the request executors of
 * five API groups into one list. The two methods share no state.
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

public class ResttaApiModule extends AbstractRuleDispatcherRegistrationModule
    implements Module {

    /**
     * Holds the list built by the latest getRequestExecutors call; it is null before the first
     * call.
     */
    private List<RequestExecutor> allExecutors;

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call returns a new anonymous descriptor whose getters return constant strings.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "resttaapi";
            }

            @Override
            public String getVendor() {
                return "Acme";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "3";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Acme Corp. 2011, 2012";
            }
        };
    }

    @Override
    public List<RequestExecutor> getRequestExecutors() {
        // A new list is made on every call, so repeated calls do not pile up duplicate executors;
        // entries keep the order of the five addAll calls below.
        allExecutors = new ArrayList<RequestExecutor>();
        allExecutors.addAll(ResttaApiExecutors.getExecutors());
        allExecutors.addAll(RestCategoryBuilderApiExecutors.getExecutors());
        allExecutors.addAll(RestClusterBuilderApiExecutors.getExecutors());
        allExecutors.addAll(RestInteractiveScoringApiExecutors.getExecutors());
        allExecutors.addAll(RestDataDisplayApiExecutors.getExecutors());
        // The caller gets the same list object the field holds, so any changes the caller makes
        // show through the field.
        return allExecutors;
    }

}
