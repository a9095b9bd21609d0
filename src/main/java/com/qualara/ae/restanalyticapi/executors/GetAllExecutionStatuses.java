/*
 * Reads optional paging and consumer parameters, asks the caller's analytic API for the statuses
 * of all users, and serializes them with JsonExecutionStatus, which adds consumer and user for
 * each extended status. The paging headers are taken from the returned result rather than from the
 * request, so they report what the API applied.
 */
package com.qualara.ae.restanalyticapi.executors;

import com.qualara.ae.client.Page;
import com.qualara.ae.client.PagedResult;
import com.qualara.ae.client.meta.ExtendedExecutionStatus;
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
 * GET /analytic/execution/all/statuses[?start=&count=][&consumer=]: the executions of every user
 * of the consumers the caller may see (or of the one named) as a JSON array of statuses with their
 * consumer and user, and the headers items-start, items-count and items-total.
 */
public class GetAllExecutionStatuses implements DefaultRequestExecutor {

	@Override
	public RequestExecutor newInstance() {
		return this;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		LocalClientService clientService = ServiceRegistrar.get().getService(LocalClientService.class);
		// Paging applies only when both start and count are present; for example,
		// start=20&count=10 gives Page(20, 10), while a missing one leaves page null for the API
		// to handle. A non-numeric value throws NumberFormatException from parseInt.
		String start = request.getParam("start");
		String count = request.getParam("count");
		Page page = start != null && count != null ? new Page(Integer.parseInt(start), Integer.parseInt(count)) : null;
		PagedResult<Collection<ExtendedExecutionStatus>> result = clientService.getClient(request.getUser(), request.getLocale())
				.getAnalyticApi().getAllExecutionStatuses(page, request.getParam("consumer"));
		// All three headers are set on every answer, including when no page was requested, with
		// their values taken from the result.
		return new JsonResponse(200, JsonExecutionStatus.toJson(result.getItems())).setHeader("items-start", String.valueOf(result.getStart()))
				.setHeader("items-count", String.valueOf(result.getCount()))
				.setHeader("items-total", String.valueOf(result.getTotal()));
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/execution/all/statuses", HTTPMethod.GET) };
	}
}
