package com.qualara.ae.rest;

import com.qualara.ae.http.session.HTTPSession;
import com.qualara.ae.rest.comet.CometMessageHandler;
import com.qualara.utilities.path.Path;

/**
 * Pushes messages to the clients that listen (long-poll) on a path in their session.
 */
public interface CometService {

    /** The handler of the session's listener on the path, or null when nobody listens there. */
    CometMessageHandler getNotificationHandler(HTTPSession session, Path consumer);

    /** The handler of the session's listener on the path, made when missing. */
    CometMessageHandler listen(HTTPSession session, Path consumer);
}
