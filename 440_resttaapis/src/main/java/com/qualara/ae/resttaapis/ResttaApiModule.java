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
 * Module that registers the request executors of the text analytics REST APIs.
 */

public class ResttaApiModule extends AbstractRuleDispatcherRegistrationModule implements Module {
	/**
	 * Holds the list from the latest getRequestExecutors call and stays null until the first call.
	 */
	private List<RequestExecutor> allExecutors;

	@Override
	public ModuleDescriptor getModuleDescriptor() {

		// A new anonymous descriptor is created on each call, but it always returns the same
		// constant values.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "resttaapi";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "4.0.0.0";
			}

			@Override
			public String getBuild() {
				return "80";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}

	public List<RequestExecutor> getRequestExecutors() {

		// Starting from a new list on every call keeps repeated calls from adding the executors
		// twice.
		allExecutors = new ArrayList<RequestExecutor>();

		// The addAll order sets the list order: text analytics, category builder, cluster builder,
		// interactive scoring, then data display. Executors that appear in more than one group are
		// not deduplicated.
		allExecutors.addAll(ResttaApiExecutors.getExecutors());
		allExecutors.addAll(RestCategoryBuilderApiExecutors.getExecutors());
		allExecutors.addAll(RestClusterBuilderApiExecutors.getExecutors());
		allExecutors.addAll(RestInteractiveScoringApiExecutors.getExecutors());
		allExecutors.addAll(RestDataDisplayApiExecutors.getExecutors());

		return allExecutors;
	}

}
