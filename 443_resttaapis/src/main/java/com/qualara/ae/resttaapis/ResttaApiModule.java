/*
 * Supplies a module's fixed identity and the request executors it registers, extending a
 * registration base class. getModuleDescriptor returns constant strings, and getRequestExecutors
 * merges the executor lists of five API groups into one list, which it also stores in a field.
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
		implements Module
{
	/**
	 * Holds the list from the latest getRequestExecutors call; it is null until that method first
	 * runs and is replaced on each later call.
	 */
	private List<RequestExecutor> allExecutors;

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call returns a new anonymous descriptor whose getters return constant strings.
		return new ModuleDescriptor()
		{
			@Override
			public String getModuleName()
			{
				return "resttaapi";
			}

			@Override
			public String getVendor()
			{
				return "IBM";
			}

			@Override
			public String getVersion()
			{
				return "3.5.0.0";
			}

			@Override
			public String getBuild()
			{
				return "406";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright IBM Corp. 2011, 2012";
			}
		};
	}

	//____________________________________________________________
	//
	//		REQUEST EXECUTORS
	//____________________________________________________________

	@Override
	public List<RequestExecutor> getRequestExecutors()
	{
		// A fresh list per call keeps repeated calls from piling up duplicate executors.
		allExecutors = new ArrayList<RequestExecutor>();
		// Executors keep the order in which the groups are added, so this group's come first.
		allExecutors.addAll(ResttaApiExecutors.getExecutors());
		allExecutors.addAll(RestCategoryBuilderApiExecutors.getExecutors());
		allExecutors.addAll(RestClusterBuilderApiExecutors.getExecutors());
		allExecutors.addAll(RestInteractiveScoringApiExecutors.getExecutors());
		allExecutors.addAll(RestDataDisplayApiExecutors.getExecutors());
		return allExecutors;
	}

}
