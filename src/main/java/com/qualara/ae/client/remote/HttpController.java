package com.qualara.ae.client.remote;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * Sends requests to one server ({@code http://server:port}) with the session's request token;
 * a failed exchange is a {@link RemoteException}.
 */
public class HttpController {
	public final String server;
	public final int port;
	private final HttpClient client = new HttpClient(new MultiThreadedHttpConnectionManager());
	private volatile String requestToken;

	public HttpController(String server, int port) {
		this.server = server;
		this.port = port;
	}

	void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}

	/** Sends the request once. */
	public RestResponse send(RestRequest request) {
		HttpMethodBase method = request.toMethod("http://" + server + ":" + port);
		if (requestToken != null) {
			method.setRequestHeader("request-token", requestToken);
		}
		try {
			int code = client.executeMethod(method);
			byte[] content = method.getResponseBody();
			Map<String, String> headers = new HashMap<String, String>();
			for (Header h : method.getResponseHeaders()) {
				headers.put(h.getName().toLowerCase(), h.getValue());
			}
			return new RestResponse(code, content == null ? new byte[0] : content, headers);
		} catch (IOException e) {
			throw new RemoteException(e);
		} finally {
			method.releaseConnection();
		}
	}

	/** Sends the request, again up to twice more when the exchange fails. */
	public RestResponse sendWithRetry(RestRequest request) {
		for (int attempt = 1;; attempt++) {
			try {
				return send(request);
			} catch (RemoteException e) {
				if (attempt == 3) {
					throw e;
				}
			}
		}
	}
}
