/*
 * A reply with status 201 and no content type or body.
 */
package com.qualara.ae.http.response;

import com.qualara.ae.http.HTTPResponse;

/**
 * 201 without a body.
 */
public class ResponseCreated extends HTTPResponse {

    public ResponseCreated() {
        super(201, null, (byte[]) null);
    }
}
