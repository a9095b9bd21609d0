/*
 * Fetches the stored ASL text of one execution, named by the path, from the caller's analytic API
 * and wraps it in a single-field JSON object.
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
import com.qualara.json.JsonWriter;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * GET /analytic/execution/stream/{executionId}?type=ASL: the ASL of the execution, kept in its
 * history, as {"stream": text}.
 */
public class GetASLStream implements DefaultRequestExecutor {

	/**
	 * The same object serves every request and has no fields, so nothing carries over between
	 * calls.
	 */
	@Override
	public RequestExecutor newInstance() {
		return this;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		LocalClientService clientService = ServiceRegistrar.get().getService(LocalClientService.class);
		// Part 3 of the path, counting analytic as part 0, is the execution id after stream.
		String asl = clientService.getClient(request.getUser(), request.getLocale()).getAnalyticApi()
				.getASLstream(request.getUriAsPath().getPart(3));
		// The text is passed through JsonWriter.field, so it is written as a JSON string value
		// rather than pasted into the body.
		return new JsonResponse(200, new JsonWriter(true).openObject().field("stream", asl).closeObject().toString());
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/execution/stream/?", HTTPMethod.GET) };
	}
}
