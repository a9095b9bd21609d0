package com.qualara.ae.http;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.http.exception.HTTPException;
import com.qualara.ae.http.session.HTTPSession;
import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

/**
 * A request as the REST executors see it: headers, cookies, parameters, the body, the path and
 * the session (with its user) the dispatcher found or made for it.
 */
public class HTTPRequest {
    private final HttpServletRequest req;
    private final Path uri;
    private HTTPSession session;
    private byte[] body;

    public HTTPRequest(HttpServletRequest req) {
        this.req = req;
        String p = req.getPathInfo();
        this.uri = new Path(p == null ? req.getServletPath() : req.getServletPath() + p);
    }

    /** The method, or null for one no executor serves (HEAD, OPTIONS, ...). */
    public HTTPMethod getMethod() {
        for (HTTPMethod m : HTTPMethod.values()) {
            if (m.name().equals(req.getMethod())) {
                return m;
            }
        }
        return null;
    }

    public String getHeader(String name) {
        return req.getHeader(name);
    }

    public HTTPCookie getCookie(String name) {
        Cookie[] cookies = req.getCookies();
        if (cookies != null) {
            for (Cookie c : cookies) {
                if (c.getName().equals(name)) {
                    return new HTTPCookie(name, c.getValue());
                }
            }
        }
        return null;
    }

    public String getParam(String name) {
        return req.getParameter(name);
    }

    public Locale getLocale() {
        return req.getLocale();
    }

    /** The path of the request, without the query. */
    public Path getUriAsPath() {
        return uri;
    }

    public long getContentLength() {
        return body != null ? body.length : req.getContentLengthLong();
    }

    /**
     * The session of the request: the one the dispatcher set, else the one its request-token
     * header or cookie names (null when there is none).
     */
    public HTTPSession getSession() {
        if (session == null) {
            session = SessionManager.get().getSession(this);
        }
        return session;
    }

    public void setSession(HTTPSession session) {
        this.session = session;
    }

    /** The user of the request's session, or null. */
    public User getUser() {
        HTTPSession s = getSession();
        return s != null ? s.getUser() : null;
    }

    public InputStream getBody() throws IOException {
        return body != null ? new ByteArrayInputStream(body) : req.getInputStream();
    }

    public String getBodyAsString() {
        return getBodyAsString(-1);
    }

    /**
     * The body as UTF-8 text.
     * @param maxSize the largest body in bytes accepted; negative for no limit
     * @throws HTTPException HTTP_INVALID_VALUE for a larger body
     */
    public String getBodyAsString(int maxSize) {
        try {
            if (body == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = req.getInputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;) {
                    if (maxSize >= 0 && (long) out.size() + n > maxSize) {
                        throw new HTTPException(ApplicationCode.HTTP_INVALID_VALUE, null);
                    }
                    out.write(buf, 0, n);
                }
                body = out.toByteArray();
            }
        } catch (IOException e) {
            throw new HTTPException(ApplicationCode.UNKNOWN_ERROR, e);
        }
        if (maxSize >= 0 && body.length > maxSize) {
            throw new HTTPException(ApplicationCode.HTTP_INVALID_VALUE, null);
        }
        return new String(body, StandardCharsets.UTF_8);
    }
}
