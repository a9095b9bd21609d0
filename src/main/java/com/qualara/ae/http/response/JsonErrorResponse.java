/*
 * Turns a LocMsg into a JSON error response. The HTTP status is derived from the message's
 * sub-code. The body carries the code, the sub-code, the message localized for the given locale
 * (the default locale when null) and, when given, the explain text.
 */
package com.qualara.ae.http.response;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.i18n.LocMsg;

import java.util.Locale;

/**
 * An error as JSON, {"code", "subCode", "message", "explain"}, with the message's sub-code as the
 * status (500 when the sub-code is no status).
 */
public class JsonErrorResponse extends JsonResponse {

    public JsonErrorResponse(ApplicationCode code, Locale locale) {
        this(new LocMsg(code), locale);
    }

    public JsonErrorResponse(LocMsg msg, Locale locale) {
        this(msg, locale, null);
    }

    public JsonErrorResponse(LocMsg msg, Locale locale, String explain) {
        super(status(msg), body(msg, locale, explain));
    }

    private static int status(LocMsg msg) {
        try {
            // For example, sub-code "404" gives status 404 and "700" gives 500; a null or
            // non-numeric sub-code makes parseInt throw, which the catch turns into 500 as well.
            int status = Integer.parseInt(msg.getSubCode());
            return status >= 100 && status < 600 ? status : 500;
        } catch (RuntimeException e) {
            return 500;
        }
    }

    private static String body(LocMsg msg, Locale locale, String explain) {
        JsonWriter w = new JsonWriter(true);
        w.openObject();
        w.field("code", msg.getCode());
        w.field("subCode", msg.getSubCode());
        w.field("message", msg.getLocalizedMessage(locale != null ? locale : Locale.getDefault()));
        // A null explain is left out of the object rather than written as null.
        if (explain != null) {
            w.field("explain", explain);
        }
        w.closeObject();
        return w.toString();
    }
}
