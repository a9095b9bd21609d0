/*
 * Writes the analytic API's components into one JSON object with a single JsonWriter: an object
 * holding an array, with one four-field object for each non-null component.
 */
package com.qualara.ae.restanalyticapi.executors;

import com.qualara.ae.client.meta.Component;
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
 * GET /analytic/components: the deployed components and directors as
 * {"analytic_components":[{"moduleId","componentId","vendor","version"}]} (an artifact that is
 * neither, which the local client gives as null, is left out).
 */
public class GetComponents implements DefaultRequestExecutor {

	@Override
	public RequestExecutor newInstance() {
		return this;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		LocalClientService clientService = ServiceRegistrar.get().getService(LocalClientService.class);
		// Each open here is matched by the closes after the loop, so an early return inside the
		// loop would leave the writer's text unbalanced.
		JsonWriter w = new JsonWriter(true);
		w.openObject().field("analytic_components").openArray();
		for (Component c : clientService.getClient(request.getUser(), request.getLocale()).getAnalyticApi().getComponents()) {
			// Null entries are skipped, so the array can be shorter than the collection the API
			// returns, and an empty collection gives an empty array.
			if (c != null) {
				w.openObject().field("moduleId", c.getModuleId()).field("componentId", c.getComponentId())
						.field("vendor", c.getVendor()).field("version", c.getVersion()).closeObject();
			}
		}
		// The array and then the object are closed, in the reverse order of opening.
		w.closeArray().closeObject();
		return new JsonResponse(200, w.toString());
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/analytic/components", HTTPMethod.GET) };
	}
}
