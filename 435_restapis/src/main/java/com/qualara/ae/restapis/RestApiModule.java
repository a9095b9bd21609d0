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
	 * Filled once in the constructor and never replaced, so every call to getRequestExecutors sees
	 * the same list instance.
	 */
	private List<RequestExecutor> allExecutors = new ArrayList<RequestExecutor>();

	/**
	 * Executors are appended group by group in this order, so the list keeps that order, and
	 * ArrayList keeps any executor that two groups both return.
	 */
	public RestApiModule() {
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
		// Returns the field itself rather than a copy, so a caller that adds or removes entries
		// changes this module's executor set.
		return allExecutors;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Builds a fresh anonymous descriptor on each call; its getters return only string
		// constants.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "restapi";
			}
			
			@Override
			public String getVendor() {
				return "Example Vendor";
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
				return "(c) Copyright Example Vendor 2011, 2013";
			}
		};
	}

}
