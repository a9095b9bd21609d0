/*
 * Returns the caller's own execution statuses, either one page through the paged API call or all
 * of them through the unpaged one. Both branches produce the same kind of collection for
 * JsonExecutionStatus, and only the paged branch leaves a result that later adds the paging
 * headers.
 */
package com.qualara.ae.restanalyticapi.executors;

import com.qualara.ae.client.AnalyticApi;
import com.qualara.ae.client.Page;
import com.qualara.ae.client.PagedResult;
import com.qualara.ae.client.meta.ExecutionStatus;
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

import java.util.Collection;

/**
 * GET /analytic/execution/statuses[?start=&count=]: the caller's executions as a JSON array of
 * statuses; a page also gives the headers items-start, items-count and items-total.
 */
public class GetExecutionStatuses implements DefaultRequestExecutor {

	@Override
	public RequestExecutor newInstance() {
		return this;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		LocalClientService clientService = ServiceRegistrar.get().getService(LocalClientService.class);
		// The API is fetched once and used by whichever branch runs.
		AnalyticApi api = clientService.getClient(request.getUser(), request.getLocale()).getAnalyticApi();
		String start = request.getParam("start");
		String count = request.getParam("count");
		// Stays null on the unpaged path, and that null later decides that no paging headers are
		// added.
		PagedResult<Collection<ExecutionStatus>> page = null;
		Collection<ExecutionStatus> statuses;
		// Both start and count are needed; for example, start=0&count=25 calls the paged API with
		// Page(0, 25), while start alone falls back to all statuses. A non-integer throws
		// NumberFormatException.
		if (start != null && count != null) {
			page = api.getExecutionStatuses(new Page(Integer.parseInt(start), Integer.parseInt(count)));
			statuses = page.getItems();
		} else {
			statuses = api.getExecutionStatuses();
		}
		HTTPResponse response = new JsonResponse(200, JsonExecutionStatus.toJson(statuses));
		// The headers come from the paged result, so they show the start, count and total the API
		// reports, and unpaged answers carry none of them.
		if (page != null) {
			response.setHeader("items-start", String.valueOf(page.getStart()))
					.setHeader("items-count", String.valueOf(page.getCount()))
					.setHeader("items-total", String.valueOf(page.getTotal()));
		}
		return response;
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/execution/statuses", HTTPMethod.GET) };
	}
}
