/*
 * Gathers REST request executors from five bundled API groups into one list for the dispatcher
 * registration base class, and names the module through a fixed descriptor. Each call to
 * getRequestExecutors builds a new list and stores it in a field.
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

/**
 * Rest request dispatcher module.
 */
public class ResttaApiModule extends AbstractRuleDispatcherRegistrationModule implements Module {
	/**
	 * Holds the list built by the latest getRequestExecutors call and stays null until that method
	 * first runs.
	 */
	private List<RequestExecutor> allExecutors;
	
	public ResttaApiModule(){
		super();
	}
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor whose values are constant literals.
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
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "39";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme 2011, 2012";
			}
		};
	}

	/**
	 * Collects the executors of all bundled REST APIs.
	 */
	@Override
	public List<RequestExecutor> getRequestExecutors() {
		// A new list on every call keeps repeated calls from adding the same executors again,
		// though duplicates across groups are kept.
		allExecutors = new ArrayList<RequestExecutor>();
		// The order of these addAll calls sets the order of executors in the returned list.
		allExecutors.addAll(ResttaApiExecutors.getExecutors());
		allExecutors.addAll(RestCategoryBuilderApiExecutors.getExecutors());
		allExecutors.addAll(RestClusterBuilderApiExecutors.getExecutors());
		allExecutors.addAll(RestInteractiveScoringApiExecutors.getExecutors());
		allExecutors.addAll(RestDataDisplayApiExecutors.getExecutors());
		return allExecutors;
	}	
}
