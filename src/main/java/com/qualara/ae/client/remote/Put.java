/*
 * Builds an HTTP PUT that takes its body from an InputStream.
 */
package com.qualara.ae.client.remote;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PutMethod;

/**
 * PUT of a body read from a stream.
 */
public class Put extends RestRequest {
	private final InputStream body;

	public Put(String path, Map<String, String> headers, InputStream body) {
		super(path, headers);
		this.body = body;
	}

	@Override
	protected HttpMethodBase makeMethod(String url) {
		PutMethod put = new PutMethod(url);
		// The entity reads the stream when the request is sent, not here, so the stream must still
		// be readable at that point.
		put.setRequestEntity(new InputStreamRequestEntity(body));
		return put;
	}
}
