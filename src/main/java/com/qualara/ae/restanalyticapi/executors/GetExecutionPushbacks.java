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
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * GET /analytic/execution/{pushbackType}/{executionId}: the execution's pushback scripts of that
 * type, kept in its history, as a JSON array of strings. The routes with a named second part
 * (status, monitor, ...) match more closely and win.
 */
public class GetExecutionPushbacks implements DefaultRequestExecutor {

	@Override
	public RequestExecutor newInstance() {
		return this;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		Path path = request.getUriAsPath();
		LocalClientService clientService = ServiceRegistrar.get().getService(LocalClientService.class);
		JsonWriter w = new JsonWriter(true);
		w.openArray();
		for (String script : clientService.getClient(request.getUser(), request.getLocale()).getAnalyticApi()
				.getExecutionPushbacks(path.getPart(3), path.getPart(2))) {
			w.value(script);
		}
		w.closeArray();
		return new JsonResponse(200, w.toString());
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/execution/?/?", HTTPMethod.GET) };
	}
}
