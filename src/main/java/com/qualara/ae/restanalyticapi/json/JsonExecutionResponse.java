/*
 * Builds a 200 JSON answer for a submission from an application code and an execution id.
 */
package com.qualara.ae.restanalyticapi.json;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.http.response.JsonResponse;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.i18n.LocMsg;

/**
 * The answer to an accepted submission: 200 with
 * {@code {"status":{"code","executionId","message"}}}.
 */
public class JsonExecutionResponse extends JsonResponse {

    public JsonExecutionResponse(ApplicationCode code, String executionId) {
        // The message is looked up from the code through LocMsg, and no request locale is passed
        // in here.
        super(200, new JsonWriter(true).openObject().field("status").openObject()
                .field("code", code.getCode()).field("executionId", executionId)
                .field("message", new LocMsg(code).getLocalizedMessage())
                .closeObject().closeObject().toString());
    }
}
