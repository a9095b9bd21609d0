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

/**
 * Module for driving REST API support.
 */
public class RestApiModule extends AbstractRuleDispatcherRegistrationModule implements Module {

  /**
   * Filled once in the constructor and returned directly, so every caller of getRequestExecutors
   * shares this same list.
   */
  private List<RequestExecutor> allExecutors = new ArrayList<RequestExecutor>();

  public RestApiModule() {
    // Groups are appended in this fixed order, which sets the list order; nothing filters
    // duplicates, so an executor returned by two groups appears twice.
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
  
  @Override
  public List<RequestExecutor> getRequestExecutors() {
    // Returns the field itself, not a copy, so a change made by one caller shows up in later
    // calls.
    return allExecutors;
  }

  @Override
  public ModuleDescriptor getModuleDescriptor() {
    // Builds a new anonymous descriptor on each call; every value is a constant, so all instances
    // report the same identity.
    return new ModuleDescriptor() {
      @Override
      public String getModuleName() {
        return "restapi";
      }

      @Override
      public String getVendor() {
        return "Northwind Labs";
      }

      @Override
      public String getVersion() {
        // Version and build come back as literal strings, not read from build metadata.
        return "3.5.0.0";
        
      }

      @Override
      public String getBuild() {
        return "101";
      }

      @Override
      public String getCopyright() {
        return "(c) Copyright Northwind Labs 2011, 2013";
      }      
    };
  }
}
