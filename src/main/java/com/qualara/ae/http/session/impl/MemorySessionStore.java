package com.qualara.ae.http.session.impl;

import com.qualara.ae.http.session.HTTPSession;
import com.qualara.ae.http.session.SessionStoreProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the sessions of this server in memory.
 */
public class MemorySessionStore implements SessionStoreProvider {
    private final Map<String, HTTPSession> sessions = new ConcurrentHashMap<String, HTTPSession>();

    /** The sessions are the live objects the monitor counts down, so there is nothing to reload. */
    @Override
    public void countdown() {
    }

    @Override
    public Iterable<HTTPSession> sessionsIterable() {
        return sessions.values();
    }

    @Override
    public HTTPSession load(String sessionId) {
        return sessions.get(sessionId);
    }

    @Override
    public void save(HTTPSession session) {
        sessions.put(session.getSessionId(), session);
    }

    @Override
    public void delete(String sessionId) {
        sessions.remove(sessionId);
    }
}
