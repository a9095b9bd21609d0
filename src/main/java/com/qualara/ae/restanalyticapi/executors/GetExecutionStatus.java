/*
 * Looks up one execution's status by the id in the path and serializes it with the single-status
 * form of JsonExecutionStatus.toJson.
 */
package com.qualara.ae.restanalyticapi.executors;

import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.JsonResponse;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.DefaultRequestExecutor;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.restanalyticapi.json.JsonExecutionStatus;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * GET /analytic/execution/status/{executionId}: the execution's status as JSON (an unknown id
 * answers its JSON error through the dispatcher).
 */
public class GetExecutionStatus implements DefaultRequestExecutor {

	/**
	 * The same object serves every request and has no fields, so the id lives only in a local of
	 * execute.
	 */
	@Override
	public RequestExecutor newInstance() {
		return this;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		// Part 3 is the id after status, counting analytic as part 0.
		String executionId = request.getUriAsPath().getPart(3);
		LocalClientService clientService = ServiceRegistrar.get().getService(LocalClientService.class);
		// The single-status overload of toJson is chosen, so the body is one wrapped object rather
		// than an array.
		return new JsonResponse(200, JsonExecutionStatus.toJson(clientService
				.getClient(request.getUser(), request.getLocale()).getAnalyticApi().getExecutionStatus(executionId)));
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/execution/status/?", HTTPMethod.GET) };
	}
}
