/*
 * Routes each HTTP request to a registered executor and wraps the run with login and thread
 * scopes. dispatch calls find, which scores every rule of every executor with DispatchRule.match.
 * For an executor that needs a login, a request without a session goes through login, and
 * SessionManager makes the session. run then binds request, session and user in nested thread
 * scopes around execute. The executor list is the only shared state; addExecutors and
 * removeExecutors change it while dispatch reads it.
 */
package com.qualara.ae.rest;

import com.qualara.ae.client.exception.SecurityApiException;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.SessionScope;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.JsonErrorResponse;
import com.qualara.ae.http.session.HTTPSession;
import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.SecurityService;
import com.qualara.ae.security.User;
import com.qualara.ae.security.UserScope;
import com.qualara.ae.security.cred.UserPasswordCredentials;
import com.qualara.ae.security.provider.manager.SecurityProviderManager;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.thread.ThreadScope;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * The rule dispatcher: finds the executor whose rule matches the request most closely (the most
 * literal parts), makes sure the request has a session when the executor needs one, and runs the
 * executor with the request, the session and its user bound to the thread.
 * <p>
 * A request without a session logs in with HTTP Basic credentials, in the consumer of its
 * {@code consumer} header (else the setting {@code default.consumer}, "default"), through the
 * consumer's authentication provider; the new session's id comes back in the
 * {@code request-token} header and cookie, which later requests send.
 */
public class ReqDispatcher implements RuleDispatcher {
    private static final Logger log = Logger.getLogger(ReqDispatcher.class);
    /**
     * Copy-on-write, so a dispatch iterating the list sees a stable snapshot while modules add or
     * remove executors on other threads.
     */
    private final List<RequestExecutor> executors = new CopyOnWriteArrayList<RequestExecutor>();

    @Override
    public void addExecutors(RequestExecutor... toAdd) {
        // Duplicates are kept: an executor added twice is listed twice, and each removal takes out
        // only one copy.
        for (RequestExecutor e : toAdd) {
            executors.add(e);
        }
    }

    @Override
    public void removeExecutors(RequestExecutor... toRemove) {
        for (RequestExecutor e : toRemove) {
            executors.remove(e);
        }
    }

    int executorCount() {
        return executors.size();
    }

    private RequestExecutor find(HTTPRequest request) {
        RequestExecutor best = null;
        int bestScore = -1;
        for (RequestExecutor e : executors) {
            for (DispatchRule rule : e.getDispatchRules()) {
                int score = rule.match(request.getMethod(), request.getUriAsPath());
                if (score > bestScore) {
                    best = e;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    @Override
    public HTTPResponse dispatch(final HTTPRequest request) {
        RequestExecutor found = find(request);
        if (found == null) {
            return new HTTPResponse(404, "text/plain", "No service at " + request.getUriAsPath());
        }
        // The object that runs comes from newInstance, which may be the registered executor
        // itself.
        final RequestExecutor executor = found.newInstance();
        String newToken = null;
        try {
            // A request that already has a session goes straight to run; credentials are read only
            // when the executor needs a login and no session exists yet.
            if (executor.needsAuthentication() && request.getSession() == null) {
                User user = login(request);
                // Missing or malformed Basic credentials give 401 with a Basic challenge, so the
                // client can retry with credentials.
                if (user == null) {
                    return new HTTPResponse(401, "text/plain", "Authentication required")
                            .setHeader("WWW-Authenticate", "Basic realm=\"ae\"");
                }
                // The session is set on the request before run, so the scopes bind it and its
                // user; its id is kept to send back as the token.
                HTTPSession session = SessionManager.get().makeSession(user);
                request.setSession(session);
                newToken = session.getSessionId();
            }
            HTTPResponse response = run(request, executor);
            // The token header and HttpOnly cookie are added only when this request created the
            // session.
            if (newToken != null) {
                response.setHeader("request-token", newToken)
                        .setHeader("Set-Cookie", "request-token=" + newToken + "; Path=/; HttpOnly");
            }
            return response;
        } catch (LocException e) {
            // A localized failure becomes a JSON error in the request's locale and is logged only
            // at debug level; any other runtime failure is logged as an error and reported as
            // UNKNOWN_ERROR.
            if (log.isDebugEnabled())
                log.debug("Request failed: " + request.getUriAsPath(), e);
            return new JsonErrorResponse(e.getLocMsg(), request.getLocale());
        } catch (RuntimeException e) {
            log.error("Request failed: " + request.getUriAsPath(), e);
            return new JsonErrorResponse(ApplicationCode.UNKNOWN_ERROR, request.getLocale());
        }
    }

    private HTTPResponse run(final HTTPRequest request, final RequestExecutor executor) {
        final HTTPSession session = request.getSession();
        // Binds the request, then the session, then the user, so execute can read each from its
        // thread scope; the session is null for executors that need no login, and then the user is
        // null too.
        return RequestState.get().doWith(request, new ThreadScope.Scope<HTTPResponse>() {
            public HTTPResponse apply() {
                return SessionScope.get().doWith(session, new ThreadScope.Scope<HTTPResponse>() {
                    public HTTPResponse apply() {
                        return UserScope.get().doWith(session != null ? session.getUser() : null,
                                new ThreadScope.Scope<HTTPResponse>() {
                                    public HTTPResponse apply() {
                                        return executor.execute();
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * The user of the request's Basic credentials, with its permissions when a SecurityService is
     * registered; null when the request carries none.
     * @throws SecurityApiException when the credentials are refused
     */
    private User login(HTTPRequest request) {
        String auth = request.getHeader("Authorization");
        // The scheme is compared case-insensitively over its six characters, so "basic " is
        // accepted as well.
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The pair is split at the first colon: "user:a:b" gives the name user and the password
        // a:b. A pair with no colon means no credentials.
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String consumerName = request.getHeader("consumer");
        Consumer consumer = new Consumer(consumerName != null ? consumerName : Config.getString("default.consumer", "default"));
        SecurityProviderManager manager = SecurityProviderManager.getInstance();
        // Without a provider manager the credentials cannot be checked, so this fails with a
        // SecurityApiException instead of answering 401.
        if (manager == null) {
            throw new SecurityApiException(ApplicationCode.SECURITY_SERVICE_TEMPORARILY_UNAVAILABLE);
        }
        User user = manager.getAuthenticationProvider(consumer)
                .login(new UserPasswordCredentials(consumer, pair.substring(0, colon), pair.substring(colon + 1)));
        SecurityService security = ServiceRegistrar.get().getServiceOrNull(SecurityService.class);
        return security != null ? security.secure(user) : user;
    }
}
