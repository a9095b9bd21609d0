/*
 * Sends a GET on the cancel route to the analytic API of the calling user's client, and answers
 * ResponseOK once the cancel call returns without throwing.
 */
package com.qualara.ae.restanalyticapi.executors;

import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.ResponseOK;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.DefaultRequestExecutor;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * GET /analytic/execution/cancel/{executionId}: cancels the execution (its listeners are told
 * through comet).
 */
public class CancelExecution implements DefaultRequestExecutor {

	/**
	 * The same object serves every request and has no fields, so all per-request data stays in
	 * locals of execute.
	 */
	@Override
	public RequestExecutor newInstance() {
		return this;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		LocalClientService clientService = ServiceRegistrar.get().getService(LocalClientService.class);
		// Counting path parts from analytic as part 0, part 3 is the execution id that follows
		// cancel.
		clientService.getClient(request.getUser(), request.getLocale()).getAnalyticApi()
				.cancelExecution(request.getUriAsPath().getPart(3));
		return new ResponseOK();
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/execution/cancel/?", HTTPMethod.GET) };
	}
}
