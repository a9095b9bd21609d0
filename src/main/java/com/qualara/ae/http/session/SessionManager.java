/*
 * Process-wide singleton that looks up, creates, saves and terminates sessions through the
 * registered SessionStoreProvider, and passes session events on to named listeners. start
 * schedules a repeating task that ages every stored session and purges old nonces, until stop sets
 * the volatile flag the scheduler polls. Requests come in through getSession(HTTPRequest), while
 * the bulk methods walk all stored sessions to terminate, rename or mark stale those of one
 * consumer. Store failures are logged and rethrown as session-specific runtime exceptions.
 */
package com.qualara.ae.http.session;

import com.qualara.ae.http.HTTPCookie;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.SessionScope;
import com.qualara.ae.http.exception.SessionLoadException;
import com.qualara.ae.http.exception.SessionStoreException;
import com.qualara.ae.http.exception.SessionTerminateException;
import com.qualara.ae.http.session.impl.SessionContextImpl;
import com.qualara.ae.scheduler.ScheduledTask;
import com.qualara.ae.scheduler.TaskSchedulerProvider;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Group;
import com.qualara.ae.security.User;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SessionManager implements SessionListenerRegistrar {
    private static final Logger log = Logger.getLogger(SessionManager.class);

    private static SessionManager THIS = new SessionManager();
    /**
     * Nonce keys mapped to a millisecond timestamp; the monitor task drops entries older than the
     * configured validity.
     */
    private Map<String, Long> nonces = new ConcurrentHashMap<String, Long>();
    private Map<String, SessionListener> listeners = new ConcurrentHashMap<String, SessionListener>();
    private volatile boolean shouldStop = false;
    
    private SessionManager() { }
    
    public static SessionManager get() {
        return THIS;
    }

    public Iterable<HTTPSession> getAllSessions() {
        SessionStoreProvider store = ServiceRegistrar.get().getService(SessionStoreProvider.class);
        return store.sessionsIterable();
    }

    public void start() {
    	ServiceRegistrar.get().getService(TaskSchedulerProvider.class).schedule(new ScheduledTask() {
			
			@Override
			public long getNextTrigger() {
				// Returned as the delay before the next run, so the task repeats every 5000 ms.
				return HTTPSession.SESSION_MONITOR_FREQUENCY_IN_MILLISECONDS;
			}
			
			@Override
			public void run() {
                // Looked up on each run and skipped when absent, so the task tolerates running
                // before a store is registered.
                SessionStoreProvider store = ServiceRegistrar.get().getServiceOrNull(SessionStoreProvider.class);
                if (store != null) {
                    store.countdown();
                    for (Iterator<HTTPSession> it = store.sessionsIterable().iterator(); it.hasNext();) {
                        HTTPSession session = it.next();

                        // Worked case: a session with count 2 is decremented to 1, then to 0, over
                        // two ticks and is found expired on the third, where the zero count gets
                        // it announced to listeners and removed, unless something raises the count
                        // in between.
                        boolean expired = expired(session);
                        if (expired) {
                            if (session.getExpirationCount() == 0) {
                                if(log.isEnabledFor(Level.INFO)) {
                                    log.info("Session " + session.getSessionId() + " is terminating");
                                }
                                notifyListeners(SessionListener.Event.SESSION_ABOUT_TO_TERMINATE, session);
                                it.remove();
                            }
                            else {
                                // A negative count, reachable only through setExpirationCount, is
                                // expired but kept: the session is touched instead of removed.
                                session.touch();
                            }
                        }
                        else {
                            session.decExpirationCount();
                        }
                    }
                }

                for (Iterator<Map.Entry<String, Long>> iterator = nonces.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, Long> entry = iterator.next();
                    // Validity is in seconds with a default of 0; with md5.nonce.validity 300, a
                    // nonce stamped at time t is purged on the first run after t + 300000 ms, and
                    // with the default any nonce stamped before the current millisecond goes.
                    if (entry.getValue() + Config.getLong("md5.nonce.validity", 0L)*1000 < System.currentTimeMillis()) {
                        iterator.remove();
                    }
                }
			}
			
			@Override
			public boolean stop() {
				// Polled by the scheduler; shouldStop is volatile so a stop() call from another
				// thread is seen here.
				return shouldStop;
			}
		});
    }

    public boolean expired(HTTPSession session) {
        return session.isExpired();
    }

    public void notifyListeners(SessionListener.Event event, HTTPSession session) {
        for (SessionListener listener : listeners.values()) {
            try {
                // Each listener runs in its own try, so one failing listener does not keep the
                // rest from being told.
                listener.notify(event, session);
            }
            catch (Exception e) {
                if (log.isEnabledFor(Level.ERROR))
                    log.error("Session listener notification failed", e);
            }
        }
    }

    public HTTPSession getSession(String sessionId) {
        return load(sessionId); 
    }

    public HTTPSession makeSession(User user)
    {
        // save returns its argument, so the new session is handed back only after the store
        // accepted it.
        return save(new SessionContextImpl(user));  
    }
    
    public HTTPSession getSession(HTTPRequest request) {
        // The token comes from the request-token header, then from the cookie of that name if the
        // header is missing or empty, and finally from SessionScope when no stored session
        // matches.
        String sessionId = request.getHeader("request-token");

        if (sessionId == null || sessionId.length() == 0) {
            HTTPCookie cookie = request.getCookie("request-token");
            if (cookie != null) {
                sessionId = cookie.getValue();
            }
        }

        HTTPSession ctx = null;
        if (sessionId != null && sessionId.length() != 0) {
            ctx = getSession(sessionId);
        }

        if (ctx == null) {
            ctx = SessionScope.get().getValue();        
        }

        // touch the context so it doesn't expire.
        if (ctx != null) {
            ctx.touch();
        }
        
        return ctx;
    }

    private HTTPSession load(String sid) {
        try {
            return ServiceRegistrar.get().getService(SessionStoreProvider.class).load(sid);
         }
         catch (Exception e) {
             if (log.isEnabledFor(Level.ERROR))
                 log.error("Cannot load session: "+sid, e);
             // Any exception from the provider lookup or the store is logged and wrapped, so
             // callers see only SessionLoadException.
             throw new SessionLoadException(e);
         }
    }

    HTTPSession save(HTTPSession ctx) {
        try {
            ServiceRegistrar.get().getService(SessionStoreProvider.class).save(ctx);
            return ctx;
        }
        catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR))
                log.error("Cannot store session", e);
            throw new SessionStoreException(e);
        }
    }
    
    public void stop() {
    	shouldStop = true;
    }

    /**
     * Null is ignored, and a listener whose name is already registered replaces the earlier one.
     */
    public void registerListener(SessionListener listener) {
        if (listener != null) {
            listeners.put(listener.getName(), listener);
        }
    }
    
    public boolean removeListener(String listenerName) {
        if (listenerName != null) {
            return listeners.remove(listenerName) != null;
        }
        return false;
    }

    /**
     * Reloads the session so listeners receive it before delete removes it from the store;
     * listener errors are swallowed by notifyListeners, while any other failure becomes
     * SessionTerminateException.
     */
    public void terminateSession(String sessionId) {
        try {
            HTTPSession session = load(sessionId);
            if (session != null) {
                notifyListeners(SessionListener.Event.SESSION_ABOUT_TO_TERMINATE, session);
                ServiceRegistrar.get().getService(SessionStoreProvider.class).delete(sessionId);
            }
        }
        catch(Exception e) {
            if (log.isEnabledFor(Level.ERROR))
                log.error("Cannot terminate session : "+sessionId, e);
            throw new SessionTerminateException(e);
        }
    }
    
    public void terminateConsumerSessions(String consumerName, String userName) {
        Iterator<HTTPSession> sessionIterator = this.getAllSessions().iterator();
        while (sessionIterator.hasNext()) {
        	HTTPSession session = sessionIterator.next();
        	User thisUser = session.getUser();
			// A null userName matches every user of the consumer; a failing terminateSession
			// throws out of the loop and leaves later sessions unchecked.
			if (thisUser.getConsumer().getName().equals(consumerName) && (userName == null || thisUser.getName().equals(userName))) {
				// Terminated before it leaves the store, so the listeners are told of it.
				terminateSession(session.getSessionId());
				sessionIterator.remove();
			}
        }
    }

    public void renameSessionConsumer(String oldConsumerName, String newConsumerName) {
        Iterator<HTTPSession> sessionIterator = this.getAllSessions().iterator();
        while (sessionIterator.hasNext()) {
            HTTPSession session = sessionIterator.next();
            User thisUser = session.getUser();
            if (thisUser.getConsumer().getName().equals(oldConsumerName)) {
                Consumer consumer = thisUser.getConsumer();
                // Consumer and User are rebuilt with the new name rather than changed, and
                // updateUser hands the new user to the session.
                Consumer newConsumer = new Consumer.Builder(consumer).setName(newConsumerName).build(); 
                User user = thisUser.withConsumer(newConsumer);
                session.updateUser(user);
            }
        }
    }
    
    /**
     * Marks the sessions of the given consumer whose user matches the given criteria as having a stale user.
     * 
     * @param consumerName - the consumer name
     * @param userName - if specified, only users matching this name will have their session marked as stale.
     * @param groupName - if specified, only users in the given group will have their session marked as stale.
     */
    public void invalidateSessionPermissions(String consumerName, String userName, String groupName) {
        // Built once so every session's groups are checked against the same Group value, which
        // relies on Group's equality; a null groupName skips the check.
        Group groupToMatch = groupName != null ? new Group(groupName) : null;
        Iterator<HTTPSession> sessionIterator = getAllSessions().iterator();
        while (sessionIterator.hasNext()) {
            HTTPSession session = sessionIterator.next();
            User thisUser = session.getUser();
            if (thisUser.getConsumer().getName().equals(consumerName))
            {
                // Both criteria must hold and null accepts anything, so a consumer name alone
                // marks every session of that consumer stale.
                boolean userMatches = userName == null || thisUser.getName().equals(userName);
                boolean groupMatches = groupName == null || thisUser.getGroups().contains(groupToMatch);
                if (userMatches && groupMatches) 
                {
                    session.setUserStale(true);
                }
            }
        }
    }
}
