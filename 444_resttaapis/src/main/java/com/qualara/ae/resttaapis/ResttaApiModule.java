/*
 * Supplies a module that describes itself through an anonymous descriptor and gathers request
 * executors from five API groups into one list. Each call to getRequestExecutors builds that list
 * anew and appends the groups in a fixed order.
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

public class ResttaApiModule extends AbstractRuleDispatcherRegistrationModule implements
    Module {

  /**
   * Holds the list from the latest getRequestExecutors call; it is replaced, not appended to, so
   * repeated calls never duplicate executors.
   */
  private List<RequestExecutor> allExecutors;
  
  @Override
  public ModuleDescriptor getModuleDescriptor() {
    // A new anonymous descriptor is created on each call, and every getter returns a constant
    // string.
    return new ModuleDescriptor() {
        @Override
      public String getModuleName() {
        return "resttaapi";
      }

        @Override
      public String getVendor() {
        return "ExampleCorp";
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
        return "(c) Copyright ExampleCorp 2011, 2012";
      }
    };
  }

  @Override
  public List<RequestExecutor> getRequestExecutors() {
    allExecutors = new ArrayList<RequestExecutor>();
    // Groups are added one after another, so the returned list keeps this order, and addAll keeps
    // any executor that appears in more than one group.
    allExecutors.addAll(ResttaApiExecutors.getExecutors());
    allExecutors.addAll(RestCategoryBuilderApiExecutors.getExecutors());
    allExecutors.addAll(RestClusterBuilderApiExecutors.getExecutors());
    allExecutors.addAll(RestInteractiveScoringApiExecutors.getExecutors());
    allExecutors.addAll(RestDataDisplayApiExecutors.getExecutors());
    // The caller gets the field's own list, so its changes show in the field until the next call
    // replaces it.
    return allExecutors;
  }

}
