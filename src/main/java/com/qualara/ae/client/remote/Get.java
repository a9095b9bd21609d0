/*
 * Builds an HTTP GET whose URL is the server address, the path and a query string appended as
 * given.
 */
package com.qualara.ae.client.remote;

import java.util.Map;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * GET of a path, with an optional query ("?a=b").
 */
public class Get extends RestRequest {
	private final String query;

	public Get(String path, Map<String, String> headers) {
		this(path, headers, "");
	}

	public Get(String path, Map<String, String> headers, String query) {
		super(path, headers);
		// Null becomes empty so that makeMethod appends nothing; a query must bring its own
		// leading "?", as in "?start=0&count=10".
		this.query = query == null ? "" : query;
	}

	@Override
	protected HttpMethodBase makeMethod(String url) {
		return new GetMethod(url + query);
	}
}
