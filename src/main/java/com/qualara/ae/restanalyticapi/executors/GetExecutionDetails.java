/*
 * Returns one execution's details text from the caller's analytic API as a plain UTF-8 body,
 * without JSON wrapping.
 */
package com.qualara.ae.restanalyticapi.executors;

import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.DefaultRequestExecutor;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * GET /analytic/execution/details/{executionId}?type=DMP: the execution's ".dmp" history entry as
 * text (an execution without one answers ANALYTIC_HISTORY_NOT_FOUND).
 */
public class GetExecutionDetails implements DefaultRequestExecutor {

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
		// The content type is set by hand because the API's text is sent as is; path part 3,
		// counting analytic as 0, is the id after details.
		return new HTTPResponse(200, "text/plain;charset=UTF-8", clientService.getClient(request.getUser(), request.getLocale())
				.getAnalyticApi().getExecutionDetails(request.getUriAsPath().getPart(3)));
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/execution/details/?", HTTPMethod.GET) };
	}
}
