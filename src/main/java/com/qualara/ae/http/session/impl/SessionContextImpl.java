package com.qualara.ae.http.session.impl;

import com.qualara.ae.http.session.HTTPSession;
import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.security.User;
import com.qualara.utilities.config.Config;

import java.util.UUID;

/**
 * A logged-in user's session, named by a random id. Each touch gives it back its whole idle time,
 * {@code session.timeout} seconds (default 1800), counted in ticks of the session monitor.
 */
public class SessionContextImpl extends HTTPSession {
    private final String sessionId = UUID.randomUUID().toString();
    private volatile User user;
    private volatile long lastTouched;

    public SessionContextImpl(User user) {
        this.user = user;
        touch();
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    /** Ends the session at once: its listeners are told and it leaves the store. */
    @Override
    public void terminate() {
        SessionManager.get().terminateSession(sessionId);
    }

    @Override
    public long lastTouched() {
        return lastTouched;
    }

    @Override
    public void touch() {
        lastTouched = System.currentTimeMillis();
        long ticks = Config.getLong("session.timeout", 1800L) * 1000 / SESSION_MONITOR_FREQUENCY_IN_MILLISECONDS;
        setExpirationCount((int) Math.max(1, ticks));
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public void updateUser(User user) {
        this.user = user;
    }
}
