package com.qualara.ae.notification;

import com.qualara.utilities.path.Path;

/**
 * What the notification service tells the work it runs.
 */
public interface NotificationInfo {

	/** The root folder of the users' files. */
	Path getRepositoryPath();
}
