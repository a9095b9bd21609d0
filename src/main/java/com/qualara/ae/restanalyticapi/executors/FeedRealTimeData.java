/*
 * Parses the request body into a record iterator, passes it with the execution id from the path to
 * the caller's analytic API, and turns the returned output channel into a JSON body.
 */
package com.qualara.ae.restanalyticapi.executors;

import com.qualara.ae.client.meta.records.RecordChannelSpec;
import com.qualara.ae.client.remote.JsonRecordIterator;
import com.qualara.ae.client.remote.RemoteAnalyticApi;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.exception.HTTPException;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.JsonResponse;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.DefaultRequestExecutor;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.io.StringReader;

/**
 * PUT /analytic/execution/feeddata/{executionId}: feeds the records of the body (a JSON array of
 * rows, each an array of values) to the real-time execution and answers its output as
 * {"datamodel": XML, "records": [rows]}, or {} when the execution gives no output channel.
 */
public class FeedRealTimeData implements DefaultRequestExecutor {

	/**
	 * The same object serves every request, so the request is read from RequestState inside
	 * execute rather than kept in a field.
	 */
	@Override
	public RequestExecutor newInstance() {
		return this;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		JsonRecordIterator records;
		try {
			records = new JsonRecordIterator(new StringReader(request.getBodyAsString()));
		} catch (IOException e) {
			// An IOException while opening the body's records becomes an HTTPException with
			// ANALYTIC_EXECUTION_DATA_INVALID before any client is looked up, and the cause is
			// kept.
			throw new HTTPException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, e);
		}
		LocalClientService clientService = ServiceRegistrar.get().getService(LocalClientService.class);
		RecordChannelSpec output = clientService.getClient(request.getUser(), request.getLocale()).getAnalyticApi()
				.feedRealTimeData(request.getUriAsPath().getPart(3), records);
		// A null output channel gives status 200 with an empty JSON object instead of the
		// datamodel and records fields.
		if (output == null) {
			return new JsonResponse(200, "{}");
		}
		// The data model's XML text goes through JsonWriter.value as one JSON string, and
		// Long.MAX_VALUE as the limit places no practical cap on how many records from the
		// iterator are written.
		return new JsonResponse(200, "{\"datamodel\":" + new JsonWriter(true).value(output.getDataModel().toXmlString())
				+ ",\"records\":" + RemoteAnalyticApi.recordsToJson(output.getRecordIterator(), Long.MAX_VALUE) + "}");
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/execution/feeddata/?", HTTPMethod.PUT) };
	}
}
