/*
 * An immutable notice that a user's execution started, ended or failed. It carries the event type,
 * the user, the execution id, an optional message and a core-dump flag. The two shorter
 * constructors pass null for the message and false for the flag to the full one.
 */
package com.qualara.ae.orchestrator.engine.impl.event;

import com.qualara.ae.notification.event.Event;
import com.qualara.ae.notification.event.EventType;
import com.qualara.ae.security.User;

/**
 * The start, end or failure of a user's execution.
 */
public class UserEvent implements Event {

    private final EventType type;
    private final User user;
    private final String executionId;
    private final String message;
    private final boolean coreDump;
    /**
     * Taken when the event is constructed, not when it is delivered.
     */
    private final long timestamp = System.currentTimeMillis();

    public UserEvent(EventType type, User user, String executionId) {
        this(type, user, executionId, null, false);
    }

    public UserEvent(EventType type, User user, String executionId, String message) {
        this(type, user, executionId, message, false);
    }

    public UserEvent(EventType type, User user, String executionId, String message, boolean coreDump) {
        this.type = type;
        this.user = user;
        this.executionId = executionId;
        this.message = message;
        this.coreDump = coreDump;
    }

    public EventType getEventType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public User getUser() {
        return user;
    }

    public String getExecutionId() {
        return executionId;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCoreDump() {
        return coreDump;
    }

    @Override
    public String toString() {
        // The type and id, then ": " and the message only when there is one, so an event without a
        // message prints just its type and id.
        return type + " " + executionId + (message == null ? "" : ": " + message);
    }
}
