package com.qualara.ae.storagemetrics.provider.impl;

import com.qualara.ae.notification.NotificationConsumer;
import com.qualara.ae.notification.event.Event;
import com.qualara.ae.notification.event.EventType;
import com.qualara.ae.security.User;
import com.qualara.ae.storagemetricsdef.StorageMetricsProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Applies the disk-use changes that FSMetricsProvider posts to the storage metrics provider, on the
 * notification thread, so that file operations do not wait for the accounting.
 */
public class AsyncMetricsUpdater implements NotificationConsumer {

	/**
	 * A change of an owner's disk use, in bytes.
	 */
	static class DiskUsage implements Event {

		private final String owner;
		private final long spaceToAdd;
		private final long timestamp = System.currentTimeMillis();

		DiskUsage(String owner, long spaceToAdd) {
			this.owner = owner;
			this.spaceToAdd = spaceToAdd;
		}

		@Override
		public EventType getEventType() {
			return EventType.METRIC_UPDATE;
		}

		@Override
		public long getTimestamp() {
			return timestamp;
		}

		@Override
		public User getUser() {
			return null;
		}
	}

	@Override
	public void consume(Event event) {
		if (event instanceof DiskUsage) {
			StorageMetricsProvider metrics = ServiceRegistrar.get().getServiceOrNull(StorageMetricsProvider.class);
			if (metrics != null) {
				metrics.updateDiskSpaceUsage(((DiskUsage) event).owner, ((DiskUsage) event).spaceToAdd);
			}
		}
	}

	@Override
	public String getConsumerName() {
		return "asyncmetricsupdater";
	}
}
