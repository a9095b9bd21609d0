package com.qualara.ae.notification.event;

import com.qualara.ae.security.User;

/**
 * A no event. Posted to indicate that there are no more events.
 *
 */
public class NoEvent implements Event {

    @Override
    public EventType getEventType() {
        // The null type and zero timestamp never reach consumers, because the producer skips this
        // event.
        return null;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public User getUser() {
        return null;
    }

}
