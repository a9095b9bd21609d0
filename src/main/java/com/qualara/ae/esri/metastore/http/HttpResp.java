/*
 * Holds the status, raw body and header map of one HTTP answer. The body array is stored as given,
 * and headers may be null, as Get passes when the response had none.
 */
package com.qualara.ae.esri.metastore.http;

import java.util.Map;

/**
 * Status, body and headers of an answer.
 */
public class HttpResp {
    private final int status;
    private final byte[] body;
    private final Map<String, String> headers;

    public HttpResp(int status, byte[] body, Map<String, String> headers) {
        this.status = status;
        this.body = body;
        this.headers = headers;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
