package com.qualara.ae.client.remote;

import com.qualara.ae.client.exception.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

/**
 * A user's connection to a remote server: {@link #connect()} logs in (HTTP Basic, in the
 * consumer) and keeps the session's request token, which every later request sends.
 */
public class RemoteClient {
	private final HttpController http;
	private final String consumerName;
	private final String userName;
	private final String password;
	private final Locale locale;
	private String requestToken;

	public RemoteClient(String server, int port, String consumerName, String userName, String password, Locale locale) {
		this.http = new HttpController(server, port);
		this.consumerName = consumerName;
		this.userName = userName;
		this.password = password;
		this.locale = locale;
	}

	/**
	 * Logs in.
	 * @throws ApiException with the server's message when the login is refused
	 */
	public void connect() {
		Map<String, String> headers = RemoteHelpers.headerMap(locale);
		headers.put("Authorization", "Basic " + Base64.getEncoder()
				.encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8)));
		headers.put("consumer", consumerName);
		headers.put("internalflag", "true");
		RestResponse resp = http.sendWithRetry(new Get("/security/login/", headers));
		if (resp.getCode() != 200) {
			throw new ApiException(RemoteHelpers.getLocMsg(resp), null);
		}
		requestToken = resp.getHeader("request-token");
		http.setRequestToken(requestToken);
	}

	public HttpController getHttpController() {
		return http;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getRequestToken() {
		return requestToken;
	}

	public String getUserName() {
		return userName;
	}

	public String getConsumerName() {
		return consumerName;
	}
}
