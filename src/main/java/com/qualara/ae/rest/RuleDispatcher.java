package com.qualara.ae.rest;

import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.rest.executor.RequestExecutor;

/**
 * Hands each request to the executor whose dispatch rule matches it.
 */
public interface RuleDispatcher {

    void addExecutors(RequestExecutor... executors);

    void removeExecutors(RequestExecutor... executors);

    HTTPResponse dispatch(HTTPRequest request);
}
