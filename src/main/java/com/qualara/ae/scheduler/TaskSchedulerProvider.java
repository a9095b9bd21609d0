package com.qualara.ae.scheduler;

/**
 * The scheduler service.
 */
public interface TaskSchedulerProvider {

	void schedule(ScheduledTask task);

	void stop();
}
