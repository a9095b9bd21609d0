package com.qualara.ae.historystore;

import com.qualara.ae.notification.event.Event;
import com.qualara.ae.notification.event.EventType;
import com.qualara.ae.security.User;

/**
 * Asks the {@link HistoryCleaner} to trim old histories; what to trim is up to the subclass.
 */
public abstract class HistoryEvent implements Event {

    private final long timestamp = System.currentTimeMillis();

    public abstract void cleanupHistories();

    public EventType getEventType() {
        return EventType.HISTORY_DUMP;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Not tied to a logged-in user. */
    public User getUser() {
        return null;
    }
}
