package com.qualara.ae.rest.comet;

import com.qualara.ae.http.session.HTTPSession;
import com.qualara.ae.http.session.SessionListener;
import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.rest.CometService;
import com.qualara.utilities.path.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one queue of messages per session and path that a client listens on. Messages wait in the
 * queue until the client's next listen request takes them; a session's queues go with it.
 */
public class CometServiceImpl implements CometService {
    private final Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();

    public CometServiceImpl() {
        SessionManager.get().registerListener(new SessionListener() {
            @Override
            public String getName() {
                return CometServiceImpl.class.getName();
            }

            @Override
            public void notify(Event event, HTTPSession session) {
                channels.keySet().removeIf(k -> k.startsWith(session.getSessionId() + " "));
            }
        });
    }

    private static String key(HTTPSession session, Path consumer) {
        return session.getSessionId() + " " + consumer.withPrefixSlash().asString();
    }

    @Override
    public CometMessageHandler getNotificationHandler(HTTPSession session, Path consumer) {
        return session == null ? null : channels.get(key(session, consumer));
    }

    @Override
    public Channel listen(HTTPSession session, Path consumer) {
        return channels.computeIfAbsent(key(session, consumer), k -> new Channel());
    }

    /**
     * The queue of one listener.
     */
    public static class Channel implements CometMessageHandler {
        private final BlockingQueue<CometMessage> queue = new LinkedBlockingQueue<CometMessage>();

        @Override
        public void send(CometMessage message) {
            queue.add(message);
        }

        /** The messages queued, waiting up to the given time for the first one; empty when none came. */
        public List<CometMessage> take(long waitMillis) throws InterruptedException {
            List<CometMessage> messages = new ArrayList<CometMessage>();
            CometMessage first = queue.poll(waitMillis, TimeUnit.MILLISECONDS);
            if (first != null) {
                messages.add(first);
                queue.drainTo(messages);
            }
            return messages;
        }
    }
}
