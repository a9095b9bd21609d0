package com.qualara.ae.http.requeststate;

import com.qualara.ae.http.HTTPRequest;
import com.qualara.utilities.thread.ThreadScope;

/**
 * The request the current thread serves; the dispatcher binds it while an executor runs.
 */
public final class RequestState extends ThreadScope<HTTPRequest> {

    private static final RequestState INSTANCE = new RequestState();

    private RequestState() {
    }

    public static RequestState get() {
        return INSTANCE;
    }
}
