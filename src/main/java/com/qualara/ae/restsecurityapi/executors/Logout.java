/*
 * Ends the caller's session if the request has one, and answers OK either way.
 */
package com.qualara.ae.restsecurityapi.executors;

import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.ResponseOK;
import com.qualara.ae.http.session.HTTPSession;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.RequestExecutor;

/**
 * GET /security/logout: ends the caller's session (its token is no longer accepted).
 */
public class Logout implements RequestExecutor {

	@Override
	public RequestExecutor newInstance() {
		// Logout has no fields, so one instance serves every request.
		return this;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = RequestState.get().getValue();
		HTTPSession session = request.getSession();
		// A request without a session still gets OK, so a second logout does not fail.
		if (session != null) {
			session.terminate();
		}
		return new ResponseOK();
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/security/logout", HTTPMethod.GET) };
	}

	@Override
	public boolean needsAuthentication() {
		// No authentication is required, so a caller whose session has already ended still reaches
		// execute and gets OK.
		return false;
	}
}
