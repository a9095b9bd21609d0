package com.qualara.ae.notification;

import com.qualara.ae.notification.event.Event;

/**
 * Receives posted events; consumers are told apart by name.
 */
public interface NotificationConsumer {

	void consume(Event event);

	String getConsumerName();
}
