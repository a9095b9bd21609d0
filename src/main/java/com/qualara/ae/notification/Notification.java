package com.qualara.ae.notification;

import java.io.Serializable;

/**
 * Work handed to the notification service, run later on its thread.
 */
public interface Notification extends Serializable {

	void execute(NotificationInfo info);
}
