package com.qualara.ae.http;

import com.qualara.ae.http.session.HTTPSession;
import com.qualara.utilities.thread.ThreadScope;

/**
 * The session the current thread works for; the dispatcher binds it for the length of a request.
 */
public final class SessionScope extends ThreadScope<HTTPSession> {

    private static final SessionScope INSTANCE = new SessionScope();

    private SessionScope() {
    }

    public static SessionScope get() {
        return INSTANCE;
    }
}
