package com.qualara.ae.rest.executor;

import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.rest.DispatchRule;

/**
 * Serves the requests its dispatch rules match. The dispatcher asks {@link #newInstance()} for the
 * object that serves each request; the request itself is in RequestState.
 */
public interface RequestExecutor {

    RequestExecutor newInstance();

    HTTPResponse execute();

    DispatchRule[] getDispatchRules();

    /** Whether the request must come from a logged-in session (or carry credentials to log in). */
    boolean needsAuthentication();
}
