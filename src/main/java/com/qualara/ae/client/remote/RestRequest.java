package com.qualara.ae.client.remote;

import java.util.Map;

import org.apache.commons.httpclient.HttpMethodBase;

/**
 * A request to the server: a path under the server's address, headers, and what the method adds.
 */
public abstract class RestRequest {
	private final String path;
	private final Map<String, String> headers;

	protected RestRequest(String path, Map<String, String> headers) {
		this.path = path;
		this.headers = headers;
	}

	/** The commons-httpclient method for the given URL (address and path). */
	protected abstract HttpMethodBase makeMethod(String url);

	HttpMethodBase toMethod(String baseUrl) {
		HttpMethodBase method = makeMethod(baseUrl + path);
		for (Map.Entry<String, String> h : headers.entrySet()) {
			method.setRequestHeader(h.getKey(), h.getValue());
		}
		return method;
	}
}
