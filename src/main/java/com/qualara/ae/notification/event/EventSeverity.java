package com.qualara.ae.notification.event;

/**
 * How serious an event is.
 */
public enum EventSeverity {
	INFO, WARNING, ERROR
}
