package com.qualara.ae.notification;

import com.qualara.ae.notification.event.Event;

/**
 * Posts server events to the registered consumers.
 */
public interface NotificationProducer {

	void notify(Event event);

	void start();

	void close();

	/** Runs the work later, on the notification thread. */
	void notify(Notification notification);
}
