/*
 * Builds an HTTP DELETE for a RestRequest; the base class supplies the path and headers, and this
 * subclass only picks the method type.
 */
package com.qualara.ae.client.remote;

import java.util.Map;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.DeleteMethod;

/**
 * DELETE of a path.
 */
public class Delete extends RestRequest {

	public Delete(String path, Map<String, String> headers) {
		super(path, headers);
	}

	@Override
	protected HttpMethodBase makeMethod(String url) {
		// The url already joins the server address and the path.
		return new DeleteMethod(url);
	}
}
