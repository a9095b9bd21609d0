package com.qualara.ae.notification.event;

/**
 * Defines types of posted events
 * 
 *
 */
public enum EventType {
    // IMPORTANT:  If any entries are modified in this enumeration, care must be taken to ensure that
    //             custom notification end points are notified to ensure that they remain compatible
    //             with AE.

	// Information Events
    USER_LOGIN(EventSeverity.INFO),
    USER_LOGOUT(EventSeverity.INFO),
    START_EXECUTION(EventSeverity.INFO),
    END_EXECUTION(EventSeverity.INFO),
    REQUEST_RECEIVED(EventSeverity.INFO),
    RESPONSE_SENT(EventSeverity.INFO),
	  
    // Error Events
    EXECUTION_ERROR(EventSeverity.ERROR),

    // Warning Events
    INVALID_CREDENTIALS(EventSeverity.WARNING),

    // Scheduled Events
    EXECUTION_DUMP(EventSeverity.INFO), // dump running executions
    /**
     * These scheduled entries still carry INFO severity, so severity alone does not separate them
     * from user activity events.
     */
    EXECUTION_POOL(EventSeverity.INFO), // resize execution thread pool
    EXECUTION_M3R(EventSeverity.INFO), // dump m3r cache
    HISTORY_DUMP(EventSeverity.INFO), // dump execution History
    METRIC_UPDATE(EventSeverity.INFO), // update portal metric definitions (addins)
    CLEAN_EXECUTION(EventSeverity.INFO); // clean inactive shared executions
    
	// Private fields
    private EventSeverity severity;

    /**
     * Private constructor
     *
     * @param severity A default severity for the event ({@link EventSeverity#INFO}
     *            , {@link EventSeverity#WARNING} or {@link EventSeverity#ERROR}
     */
    private EventType(EventSeverity severity) {
        // Each constant passes a fixed severity, so this is never null and never changes.
        this.severity = severity;
    }

    /**
     * Get the severity of the event type
     *
     * @return {@link EventSeverity#INFO}, {@link EventSeverity#WARNING} or
     *         {@link EventSeverity#ERROR}
     */
    public EventSeverity getSeverity() {
        // Adding, reordering or renaming constants changes the name() and ordinal() values
        // consumers see.
        return this.severity;
    }
}
