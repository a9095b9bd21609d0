/*
 * Builds this module's identity as a fixed descriptor and combines the request executors of five
 * API groups into one list. getModuleDescriptor and getRequestExecutors are independent, so
 * callers may use them in either order.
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
	 * Reassigned on every getRequestExecutors call, so it only ever holds the most recently built
	 * list.
	 */
	private List<RequestExecutor> allExecutors;

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is created on each call; every value it returns is a constant
		// string.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "resttaapi";
			}

			@Override
			public String getVendor() {
				return "Northwind Analytics";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "319";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Northwind Analytics 2011, 2012";
			}

		};
	}

	@Override
	public List<RequestExecutor> getRequestExecutors() {
		// A fresh list per call keeps repeated calls from piling up executors from earlier ones.
		// The list keeps the addAll order shown below, and any executor present in two groups
		// appears twice.
		allExecutors = new ArrayList<RequestExecutor>();
		allExecutors.addAll(ResttaApiExecutors.getExecutors());
		allExecutors.addAll(RestCategoryBuilderApiExecutors.getExecutors());
		allExecutors.addAll(RestClusterBuilderApiExecutors.getExecutors());
		allExecutors.addAll(RestInteractiveScoringApiExecutors.getExecutors());
		allExecutors.addAll(RestDataDisplayApiExecutors.getExecutors());
		return allExecutors;
	}
}
