/*
 * Registers the REST text-analytics module. It gives the module's fixed identification strings
 * through an anonymous descriptor and gathers request executors from five executor groups into one
 * list for the rule-dispatching base class. The base class then routes requests using the dispatch
 * rules of these executors, such as GetLinks' GET /ta/links.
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
	 * Holds the list from the latest getRequestExecutors call and is replaced on each call.
	 */
	private List<RequestExecutor> allExecutors;

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new descriptor object is built on each call, but its values are constants.
		return new ModuleDescriptor() {
			
			@Override
			public String getVersion() {
				return "3.0.0.1";
			}
			
			@Override
			public String getVendor() {
				return "ExampleVendor";
			}
			
			@Override
			public String getModuleName() {
				return "resttaapi";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleVendor 2011, 2012";
			}

			@Override
			public String getBuild() {
				return "302";
			}
			
		};
	}

	@Override
	public List<RequestExecutor> getRequestExecutors() {
		// A fresh list on every call means repeated calls don't add the same executors twice. The
		// addAll order fixes their order in the result.
		allExecutors = new ArrayList<RequestExecutor>();
		allExecutors.addAll(ResttaApiExecutors.getExecutors());
		allExecutors.addAll(RestCategoryBuilderApiExecutors.getExecutors());
		allExecutors.addAll(RestClusterBuilderApiExecutors.getExecutors());
		allExecutors.addAll(RestInteractiveScoringApiExecutors.getExecutors());
		allExecutors.addAll(RestDataDisplayApiExecutors.getExecutors());
		return allExecutors;
	}

}
