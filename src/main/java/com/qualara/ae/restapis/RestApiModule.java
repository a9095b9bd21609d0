/*
 * Collects the request executors of every REST API area into one list and describes the module to
 * its host. The constructor fills the list by calling one private helper per API area. Each helper
 * appends that area's executors from its static getExecutors() call. getRequestExecutors hands the
 * list to the dispatcher registration base class. getModuleDescriptor builds a descriptor made
 * only of fixed strings.
 */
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
 * Registers every REST executor through the rule-dispatcher base class and also acts as a
 * pluggable module.
 */
public class RestApiModule extends AbstractRuleDispatcherRegistrationModule implements Module {

	/**
	 * Built only in the constructor; it keeps the order the helpers run in and keeps any
	 * duplicates the areas return.
	 */
	private List<RequestExecutor> allExecutors;

	public RestApiModule() {
		super();
		// The list must exist before any helper runs, because each helper appends to it.
		allExecutors = new ArrayList<RequestExecutor>();
		addProjectExecutors();
		addSecurityExecutors();
		addNativeFileExecutors();
		addHealthExecutors();
		addFileExecutors();
		addDatasourceApiExecutors();
		addContainerExecutors();
		addConsumerExecutors();
		addAnalyticExecutors();
		addCoordinateSystemExecutors();
		addServerManagementExecutors();
		addUserManagementExecutors();
		addProvisionExecutors();
	}

	/**
	 * Returns the live list, not a copy, so a caller that changes it changes what this module
	 * registers.
	 */
	public List<RequestExecutor> getRequestExecutors() {
		return allExecutors;
	}
	
	private void addProjectExecutors() {
		// addAll keeps the order the area returns its executors in; the other helpers below work
		// the same way.
		allExecutors.addAll(RestProjectExecutors.getExecutors());		
	}
	
	private void addSecurityExecutors() {
		allExecutors.addAll(RestSecurityExecutors.getExecutors());
	}
	
	private void addNativeFileExecutors() {
		allExecutors.addAll(RestNativeFileExecutors.getExecutors());
	}
	
	private void addHealthExecutors() {
		allExecutors.addAll(RestHealthExecutors.getExecutors());
	}
	
	private void addFileExecutors() {
		allExecutors.addAll(RestFileExecutors.getExecutors());
	}
	
	private void addDatasourceApiExecutors()  {
		allExecutors.addAll(RestDatasourceApiExecutors.getExecutors());
	}
	private void addContainerExecutors() {
		allExecutors.addAll(RestContainerExecutors.getExecutors());
	}
	
	private void addConsumerExecutors() {
		allExecutors.addAll(RestConsumerExecutors.getExecutors());
	}
	
	private void addAnalyticExecutors() {
		// The analytic API's executor holder is the class simply named RestExecutors.
		allExecutors.addAll(RestExecutors.getExecutors());
	}
	
	private void addCoordinateSystemExecutors() {
		allExecutors.addAll(RestCoordinateSystemExecutors.getExecutors());
	}
	
	private void addServerManagementExecutors() {
		allExecutors.addAll(RestServerManagementExecutors.getExecutors());
	}
	
	private void addUserManagementExecutors() {
		allExecutors.addAll(RestUserManagementExecutors.getExecutors());
	}
	
	private void addProvisionExecutors() {
		allExecutors.addAll(RestProvisionExecutors.getExecutors());
	}
	

	@Override
	public ModuleDescriptor getModuleDescriptor() {

		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				// This literal is the module name the descriptor reports to the module system.
				return "restapi";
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
				return "29";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleCorp 2011, 2013";
			}

		};
	}

}
