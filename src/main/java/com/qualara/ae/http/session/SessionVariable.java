/*
 * Typed handle to one value stored in the current request's session under a name derived from the
 * subclass, with optional lazy creation through a ValueProvider. Values are found through the
 * request bound to RequestState unless a session is passed in. The variable registers a listener
 * so that its onSessionTerminate hook runs when SessionManager announces that a session is about
 * to terminate.
 */
package com.qualara.ae.http.session;

import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.requeststate.RequestState;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SessionVariable<T> {
    private static Logger log = Logger.getLogger(SessionVariable.class);
    private String name;
    private ValueProvider<T> valueProvider;
    private SessionListener listener;

    public interface ValueProvider<T> {
        public T make(HTTPSession session);
    }

    protected SessionVariable() {
        listener = new SessionListener() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public void notify(Event event, HTTPSession session) {
                if(event == Event.SESSION_ABOUT_TO_TERMINATE) {
                    onSessionTerminate(session);
                }
            }
        };
        // The key is the runtime class name, so all instances of one subclass share one value per
        // session and one listener entry.
        name = getClass().getName()+"_#synthetic#";
    }

    protected SessionVariable(ValueProvider<T> valueProvider) {
        this();
        this.valueProvider = valueProvider;
    }

    protected SessionVariable(T initialValue) {
        this();

        // Stores initialValue only if the current session has no value yet, and does nothing when
        // no request is bound.
        T existentValue = get();

        if (existentValue == null) {
            if (log.isEnabledFor(Level.DEBUG))
                log.debug("setting initial value = "+initialValue+" for variable name = "+name);
            set(initialValue);
        }
    }

    String getName() {
        return name;
    }

    public T get() {
        return lazyGetState(getSession());
    }

    public T get(HTTPSession session) {
        return lazyGetState(session);
    }
    
    private T lazyGetState(HTTPSession session) {
        if (session != null) {
            T value = (T) session.get(name);
            // The created value is stored so the provider runs once per session; the listener is
            // registered at that point, and registering it again under the same name just replaces
            // it.
            if (value == null && valueProvider != null) {
                value = valueProvider.make(session);
                SessionManager.get().registerListener(listener);
                session.set(name, value);
            }
            return value;
        }

        return null;
    }
    
    public void set(T value) {
        HTTPSession session = getSession();
        if(log.isEnabledFor(Level.DEBUG))
            log.debug("setting SessionVariable");

        if (session != null) {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("setting session variable " + name + " value = " + value + " for sessionId = " + session.getSessionId());
            }
            session.set(name, value);
        }
    }

    private HTTPSession getSession() {
        HTTPRequest request = RequestState.get().getValue();
        HTTPSession session = (request != null ? request.getSession() : null);
        return session;
    }

    public void clear() {
        HTTPSession session = getSession();
        if (session != null) {
            session.remove(name);
            // Unregisters by the shared name, so onSessionTerminate stops running for every
            // session, not just this one.
            SessionManager.get().removeListener(name);
        }
    }

    /**
     * With a ValueProvider this call creates the value, so it returns true whenever the provider
     * yields non-null.
     */
    public boolean isSet() {
        return get() != null;
    }
    
    protected void onSessionTerminate(HTTPSession session) {
    }
}
