package com.qualara.ae.http.response;

import com.qualara.ae.http.HTTPResponse;

/**
 * A JSON body with a status.
 */
public class JsonResponse extends HTTPResponse {

    public JsonResponse(int status, String body) {
        super(status, "application/json;charset=UTF-8", body);
    }
}
