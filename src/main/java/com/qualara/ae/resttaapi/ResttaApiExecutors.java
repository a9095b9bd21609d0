/*
 * Returns a new fixed-size list whose only element is a fresh GetLinks executor.
 */
package com.qualara.ae.resttaapi;

import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.resttaapi.executors.GetLinks;

import java.util.Arrays;
import java.util.List;

/**
 * The request executors of the TA queries.
 */
public class ResttaApiExecutors {

	private ResttaApiExecutors() {}

	public static List<RequestExecutor> getExecutors() {
		return Arrays.<RequestExecutor>asList(new GetLinks());
	}
}
