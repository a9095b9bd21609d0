package com.qualara.utilities.control;

import com.qualara.utilities.thread.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs work in the calling thread while a watcher thread reads the progress of a
 * {@link Progressable} at a fixed interval and hands it to a {@link ProgressMonitor}.
 */
public class ProgressWatcher {

	private final ProgressMonitor monitor;
	private final ScheduledExecutorService scheduler = Executors
			.newSingleThreadScheduledExecutor(new NamedThreadFactory("progress-watcher"));

	public ProgressWatcher(ProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * Calls work, reporting the progress of watched every intervalMillis until work returns; its
	 * last progress is reported once more at the end. A checked exception of work comes back
	 * wrapped in a RuntimeException.
	 */
	public <T> T watch(final Progressable watched, long intervalMillis, Callable<T> work) {
		Runnable report = new Runnable() {
			public void run() {
				monitor.onProgress(watched.getProgress());
			}
		};
		ScheduledFuture<?> f = scheduler.scheduleAtFixedRate(report, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
		try {
			T res = work.call();
			f.cancel(false);
			report.run();
			return res;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			f.cancel(false);
		}
	}

	public void shutdown() {
		scheduler.shutdownNow();
	}
}
