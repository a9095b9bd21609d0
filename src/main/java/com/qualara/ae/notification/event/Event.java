/*
 * Gives read-only access to a server event's type, timestamp and user.
 */
package com.qualara.ae.notification.event;

import com.qualara.ae.security.User;

/**
 * A server event.
 */
public interface Event {

	EventType getEventType();

	long getTimestamp();

	User getUser();
}
