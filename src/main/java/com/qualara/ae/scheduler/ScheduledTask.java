package com.qualara.ae.scheduler;

/**
 * A recurring task: it runs after each delay until it asks to stop.
 */
public interface ScheduledTask {

	void run();

	/**
	 * @return true when the task is not to run again
	 */
	boolean stop();

	/**
	 * @return the delay before the next run, in milliseconds
	 */
	long getNextTrigger();
}
