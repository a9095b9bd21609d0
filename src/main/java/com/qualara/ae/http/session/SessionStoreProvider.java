package com.qualara.ae.http.session;

/**
 * Where the sessions are kept. The iterator of {@link #sessionsIterable()} deletes with remove().
 */
public interface SessionStoreProvider {

    /** Brings the stored sessions up to date before their expiration counts are read. */
    void countdown();

    Iterable<HTTPSession> sessionsIterable();

    /** The session of the id, or null. */
    HTTPSession load(String sessionId);

    void save(HTTPSession session);

    void delete(String sessionId);
}
