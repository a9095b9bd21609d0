package com.qualara.ae.notification;

/**
 * Keeps the consumers that receive the posted events.
 */
public interface NotificationRegistrar {

	void registerConsumer(NotificationConsumer consumer);

	void unregisterConsumer(NotificationConsumer consumer);

	void unregisterAll();
}
