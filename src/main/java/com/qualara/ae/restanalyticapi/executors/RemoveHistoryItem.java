/*
 * Removes one execution's history through the caller's analytic API and maps the returned boolean
 * to an HTTP answer.
 */
package com.qualara.ae.restanalyticapi.executors;

import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.JsonErrorResponse;
import com.qualara.ae.http.response.ResponseOK;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.DefaultRequestExecutor;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * DELETE /analytic/execution/history/{executionId}: removes the execution's history; an unknown
 * one answers ANALYTIC_HISTORY_NOT_FOUND, a history that could not be removed UNKNOWN_ERROR.
 */
public class RemoveHistoryItem implements DefaultRequestExecutor {

	/**
	 * The same object serves every request and has no fields.
	 */
	@Override
	public RequestExecutor newInstance() {
		return this;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		LocalClientService clientService = ServiceRegistrar.get().getService(LocalClientService.class);
		// Part 3 of the path is the id after history; true gives ResponseOK, false gives
		// UNKNOWN_ERROR in the request's locale, and exceptions from the call are not caught here.
		if (clientService.getClient(request.getUser(), request.getLocale()).getAnalyticApi()
				.removeHistoryItem(request.getUriAsPath().getPart(3))) {
			return new ResponseOK();
		}
		return new JsonErrorResponse(ApplicationCode.UNKNOWN_ERROR, request.getLocale());
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/execution/history/?", HTTPMethod.DELETE) };
	}
}
