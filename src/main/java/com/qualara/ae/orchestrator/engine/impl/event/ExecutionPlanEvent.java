package com.qualara.ae.orchestrator.engine.impl.event;

import com.qualara.ae.notification.event.Event;
import com.qualara.ae.notification.event.EventType;
import com.qualara.ae.security.User;

/**
 * Tells which plan node or code ran for which root execution.
 */
public class ExecutionPlanEvent implements Event {

    private final Object plan;
    private final User user;
    private final String rootExecutionId;
    private final long timestamp = System.currentTimeMillis();

    /** plan is a plan node or the code that ran. */
    public ExecutionPlanEvent(Object plan, User user, String rootExecutionId) {
        this.plan = plan;
        this.user = user;
        this.rootExecutionId = rootExecutionId;
    }

    public EventType getEventType() {
        return EventType.EXECUTION_DUMP;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public User getUser() {
        return user;
    }

    public Object getPlan() {
        return plan;
    }

    public String getRootExecutionId() {
        return rootExecutionId;
    }
}
