/*
 * Abstract base for a server-side session: subclasses supply the identity, user, touch and
 * termination, while this class keeps a concurrent map of named values, an expiration counter and
 * a stale-user flag. SessionVariable reads and writes the map through the package-private set, get
 * and remove. SessionManager's monitor task lowers the counter once per
 * SESSION_MONITOR_FREQUENCY_IN_MILLISECONDS tick and drops the session once the counter reaches
 * zero.
 */
package com.qualara.ae.http.session;

import com.qualara.ae.security.User;
import com.qualara.utilities.collections.LruCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class HTTPSession {
	public static final int SESSION_MONITOR_FREQUENCY_IN_MILLISECONDS = 5000;
    private Map<String, Object> variables;
    private static Logger log = Logger.getLogger(HTTPSession.class);
    private int expirationCount;
    // Flag marking the session's user as stale
    // (e.g. because a permission it relies upon has been changed)
    private boolean stale = false;
    
    public abstract String getSessionId();
    public abstract void terminate();
    public abstract long lastTouched();
    public abstract void touch();
    public abstract User getUser();
    public abstract void updateUser(User user);

    public HTTPSession() {
        variables = new ConcurrentHashMap<String, Object>();
        // Every session starts with an eight-entry LRU cache under the reserved key "reply-nonce",
        // which getNonceCache casts back out.
        variables.put("reply-nonce", new LruCache<String, Object>(8));
    }

    public void save() {
        SessionManager.get().save(this);
    }

    /**
     * ConcurrentHashMap rejects null values, so passing null throws NullPointerException; use
     * remove to clear a name.
     */
    void set(String name, Object value) {
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("Setting name=" + name + ", to value=" + value.toString());
        }
        variables.put(name, value);
    }

    Object get(String name) {
        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("getting name=" + name + ", with value=" + variables.get(name));
        }
        return variables.get(name);
    }

    void remove(String name) {
        variables.remove(name);
    }

    public void incExpirationCount() {
        expirationCount++;
    }

    /**
     * Floors at zero, so repeated monitor ticks leave an idle session at exactly zero rather than
     * below it.
     */
    public void decExpirationCount() {
        if (expirationCount > 0) {
            expirationCount --;
        }
    }

    public void setExpirationCount(int count) {
        expirationCount = count;
    }

    public int getExpirationCount() {
        return expirationCount;
    }

    /**
     * Zero and negative both count as expired, but SessionManager's monitor removes only the zero
     * case and touches a negative one.
     */
    public boolean isExpired() {
        return expirationCount <= 0;
    }

    public LruCache<String, Object> getNonceCache() {
        return (LruCache<String, Object>) variables.get("reply-nonce");
    }

    public boolean isUserStale() {
        return stale;
    }

    public void setUserStale(boolean isStale) {
        stale = isStale;
    }
}
