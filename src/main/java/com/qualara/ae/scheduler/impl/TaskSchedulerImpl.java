/*
 * Runs each ScheduledTask on a three-thread pool after the delay its getNextTrigger reports, in
 * milliseconds. After every run the task is submitted again unless its stop returns true, so one
 * task becomes a chain of single delayed runs.
 */
package com.qualara.ae.scheduler.impl;

import com.qualara.ae.scheduler.ScheduledTask;
import com.qualara.ae.scheduler.TaskSchedulerProvider;
import com.qualara.utilities.thread.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskSchedulerImpl implements TaskSchedulerProvider {

	private ScheduledExecutorService exec = Executors.newScheduledThreadPool(3, new NamedThreadFactory("TaskSchedulerThread"));

	public TaskSchedulerImpl() {
	}
	


	@Override
	public void stop()	{
		exec.shutdown();
	}

	@Override
	public void schedule(final ScheduledTask task) {
		exec.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					Thread t = Thread.currentThread();
					t.getUncaughtExceptionHandler().uncaughtException(t, e);
				}
				// keep rescheduling until the task asks to stop
				if(!task.stop()){
					schedule(task);
				}
			}
		}, task.getNextTrigger(), TimeUnit.MILLISECONDS);
	}

}
