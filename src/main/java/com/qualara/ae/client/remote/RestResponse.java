package com.qualara.ae.client.remote;

import java.util.Map;

/**
 * The server's answer: status code, headers and content.
 */
public class RestResponse {
	private final int code;
	private final byte[] content;
	private final Map<String, String> headers;

	public RestResponse(int code, byte[] content, Map<String, String> headers) {
		this.code = code;
		this.content = content;
		this.headers = headers;
	}

	public int getCode() {
		return code;
	}

	public byte[] getContent() {
		return content;
	}

	/** The header's value (names in any case), or null. */
	public String getHeader(String name) {
		return headers.get(name.toLowerCase());
	}
}
