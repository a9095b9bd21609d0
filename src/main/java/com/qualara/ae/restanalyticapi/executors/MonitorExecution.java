package com.qualara.ae.restanalyticapi.executors;

import com.qualara.ae.client.AnalyticApi;
import com.qualara.ae.client.ApiStub;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.JsonErrorResponse;
import com.qualara.ae.http.response.ResponseOK;
import com.qualara.ae.http.session.HTTPSession;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * GET /analytic/execution/monitor/{executionId}. Attaches a fresh comet listener to an execution
 * that is already running. The response only confirms the attachment; updates reach the browser
 * through comet.
 */
public class MonitorExecution extends AnalyticExecutor {

	@Override
	public RequestExecutor newInstance() {
		return new MonitorExecution();
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		HTTPSession session = request.getSession();
		//Get MonitorExecution id from request url i.e analytic/execution/monitor/{executionId}.
		//Path segment 0 is analytic, 1 is execution and 2 is monitor
		String executionId = request.getUriAsPath().getPart(3);

		// Obtain client API
		LocalClientService clientService = ServiceRegistrar.get().getService(LocalClientService.class);
		ApiStub client = clientService.getClient(request.getUser(), request.getLocale());
		AnalyticApi api = client.getAnalyticApi();
		try {
			// No id callback is passed because the execution id is already known from the URL.
			api.monitorExecution(executionId, getExecutionListener(session, null));
		} catch(LocException e) {
			// An ApiException, or the history store's unknown execution, keeps its localized message. Any other failure is reported as
			// UNKNOWN_ERROR.
			return new JsonErrorResponse(e.getLocMsg(), request.getLocale());
		} catch(Exception e) {
			return new JsonErrorResponse(ApplicationCode.UNKNOWN_ERROR, request.getLocale());
		}
		return new ResponseOK();
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/execution/monitor/?", HTTPMethod.GET) };
	}

}
