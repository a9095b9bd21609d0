package com.qualara.ae.http.session;

/**
 * Told of session events; registered by name with the SessionManager.
 */
public interface SessionListener {

    enum Event {
        SESSION_ABOUT_TO_TERMINATE
    }

    String getName();

    void notify(Event event, HTTPSession session);
}
