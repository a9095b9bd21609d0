package com.qualara.ae.restcategorybuilderapi;

import com.qualara.ae.rest.executor.RequestExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The request executors of this family. The sources hold none.
 */
public class RestCategoryBuilderApiExecutors {

	private RestCategoryBuilderApiExecutors() {}

	public static List<RequestExecutor> getExecutors() {
		return new ArrayList<RequestExecutor>();
	}
}
