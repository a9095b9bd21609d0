/*
 * A reply with status 200 and no content type or body.
 */
package com.qualara.ae.http.response;

import com.qualara.ae.http.HTTPResponse;

/**
 * 200 without a body.
 */
public class ResponseOK extends HTTPResponse {

    public ResponseOK() {
        super(200, null, (byte[]) null);
    }
}
