package com.qualara.ae.http.session;

/**
 * Keeps the session listeners by name.
 */
public interface SessionListenerRegistrar {

    void registerListener(SessionListener listener);

    boolean removeListener(String listenerName);
}
