/*
 * Holds a status, an optional content type, body bytes and headers in insertion order, and writes
 * them to a servlet response. A String body is encoded as UTF-8 once, in the constructor, so the
 * content length is a byte count. setHeader returns this for chaining and replaces an earlier
 * value with the same name.
 */
package com.qualara.ae.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.servlet.http.HttpServletResponse;

/**
 * What an executor answers: a status, headers and a body.
 */
public class HTTPResponse {
    private final int status;
    private final String contentType;
    private final byte[] body;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public HTTPResponse(int status, String contentType, String body) {
        this(status, contentType, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    public HTTPResponse(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getBody() {
        return body;
    }

    public HTTPResponse setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Writes the status, the headers and the body. */
    public void write(HttpServletResponse resp) throws IOException {
        // The status and headers are set before the body stream is written, so they go out with
        // the response head.
        resp.setStatus(status);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            resp.setHeader(h.getKey(), h.getValue());
        }
        // With a null body only the status and headers are sent; content type and length are set
        // only together with a body.
        if (body != null) {
            if (contentType != null) {
                resp.setContentType(contentType);
            }
            resp.setContentLength(body.length);
            resp.getOutputStream().write(body);
        }
    }
}
