/*
 * Runs one map-reduce job on the X10Engine and turns its outcome into job statistics. run wraps
 * the job in an M3RJob and announces the submission. It then starts a daemon thread that polls
 * progress, makes sure the output folder exists, submits the job and blocks until it completes,
 * then gathers counters and per-task times. The volatile fields done, m3rJob and runningJob are
 * shared between run, the monitor thread and cancel. A JobTimer tracks submit, start and end times
 * for the end notification sent from the finally block.
 */
package com.qualara.ae.m3r;

import com.ibm.m3r.java.Counters;
import com.ibm.m3r.java.MultipleExceptions;
import com.ibm.m3r.java.PairIterator;
import com.ibm.m3r.java.RunningJob;
import com.ibm.m3r.java.TaskInfo;
import com.ibm.m3r.java.impl.X10Engine;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.m3r.event.M3REventType;
import com.qualara.ae.m3r.event.M3RJobEndEvent;
import com.qualara.ae.m3r.event.M3RJobSubmitEvent;
import com.qualara.ae.m3r.mapreduce.M3RJob;
import com.qualara.ae.mapreduce.common.MrJobStats;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.notification.event.EventType;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceJobStats;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceTaskStats;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.exceptions.JobException;
import com.qualara.mapreduce.job.JobRunner;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Function0Unit;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class M3RJobRunner implements JobRunner
{
	private final static Logger log = Logger.getLogger(M3RJobRunner.class);

	private volatile M3RJob m3rJob;
	/**
	 * Completion flag read by the monitor thread: 0 while running, 1 after success (which triggers
	 * a final full-progress report), -1 after any caught failure (no final report).
	 */
	private volatile byte done = 0;

	/**
	 * Stays null until the engine accepts the job, so the monitor and cancel check it before use.
	 */
	private volatile RunningJob runningJob;
	private MapReduceSystemInfo sysInfo = new MapReduceSystemInfo()
	{
		// Read once when the runner is created; an unset mmr.threads gives 4 here, and that same
		// number is reported as map, reduce and total capacity.
		int threads = Config.getInt("mmr.threads", 4);
		
		public int getMapCapacity()
		{
			return threads;
		}
		
		public int getReduceCapacity()
		{
			return threads;
		}
		
		public int getTasksCapacity()
		{
			return threads;
		}
		
		public String getName()
		{
			return "m3r";
		}
		
		public String getVersion()
		{
			return "2.8.0.0";
		}
	};
	
	@SuppressWarnings("unchecked")
	public MapReduceJobStats run(final MapReduceJob job, ExecutionTracker tracker, final Function0Unit doneFunction) throws JobException
	{
		// Replaced on every call, so cancel acts on the job this runner started most recently.
		m3rJob = new M3RJob(job, sysInfo);

		final JobTimer jobTimer = new JobTimer();


		if (log.isEnabledFor(Level.DEBUG))
			log.debug("M3R job + " + job.getName() + " is starting");

		notifyJobSubmitted();

		Thread monitor = new Thread(new Runnable(){
			@Override
			public void run()
			{
				try
				{
					float mp = 0.0f;
					float rp = 0.0f;

					while (done == 0)
					{
						// The done flag is re-checked only after each 3-second sleep, so this
						// thread can outlive run by up to that long.
						Thread.sleep(3000);
						// state 3: the job is running
						if (runningJob != null && runningJob.getState() == 3)
						{
							Counters c = runningJob.getCounters();
							// Lets the timer catch the moment the job first reaches a running
							// state between submit and completion.
							jobTimer.update();
							float nmp = m3rJob.getMapProgress();
							float nrp = c.estimateReduceProgress();
							// Progress is forwarded only when map or reduce progress rose since
							// the last report; e.g. after 0.4/0.0, a poll of 0.4/0.1 is reported,
							// but a repeat of 0.4/0.1 is not.
							if (nmp > mp || nrp > rp)
							{
								mp = nmp;
								rp = nrp;
								if (log.isEnabledFor(Level.DEBUG))
									log.debug("M3R progress for job: " + job + " : " + mp + " | " + rp);
								job.onProgress(mp, rp);
							}
						}
					}

					// A failed run leaves done at -1, so only a successful one reports full
					// progress.
					if (done == 1)
					{
						job.onProgress(1.0f, 1.f);
					}

					if (log.isEnabledFor(Level.DEBUG))
						log.debug("Terminating M3R job progress thread");
				}
				catch(InterruptedException e)
				{
					if (log.isEnabledFor(Level.ERROR))
						log.error("Cannot watch progress: ", e);
				}
			}
		}, "M3R Job progress Monitor: " + job.getName());

		// Daemon, so this polling thread does not keep the JVM running by itself.
		monitor.setDaemon(true);
		monitor.start();

		try
		{
			FileSystemProvider fs = ((FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class)).createWithUser(job.getUser());

			Path outPath = new Path(job.getOutputPath());
			// A missing output path is created.
			if (!fs.exists(outPath))
				fs.createFolder(outPath, true);

			if (log.isEnabledFor(Level.DEBUG))
				log.debug("Start: M3RJobRunner.this: " + this);

			final long start = System.currentTimeMillis();
			// runningJob is published before the blocking wait, so the monitor thread and cancel
			// can reach it while the job runs.
			runningJob = X10Engine.getEngine().submit(m3rJob);
			jobTimer.submit(runningJob);
			runningJob.waitForCompletion();
			final long end = System.currentTimeMillis();

			if (log.isEnabledFor(Level.DEBUG))
				log.debug("End: M3RJobRunner.this: " + this);

			// Counters are copied before the failure check, so they are logged even when the job
			// failed.
			Counters c = runningJob.getCounters();
			PairIterator<String, Long> it = c.pairIterator();
			final Map<String, Long> outCounters = new HashMap<>();
			while(it.advance())
			{
				String name = it.getKey();
				Long value = it.getValue();

				if (log.isEnabledFor(Level.DEBUG))
					log.debug("M3R Counter: " + name + " , " + value);

				outCounters.put(name, value);
			}

			// Throws if the engine reported a failure; the catch blocks below then set done to -1
			// instead of 1.
			runningJob.throwUncheckedIfFailed();

			done = 1;

			// Optional callback; it runs after done is set but before the task statistics are
			// collected.
			if (doneFunction != null)
			{
				doneFunction.apply();
			}

			// 1: map tasks, 2: reduce tasks
			List<TaskInfo> mapInfos = runningJob.getTaskInfos(1);
			List<TaskInfo> reduceInfos = runningJob.getTaskInfos(2);

			// start and end are wall-clock times taken around submit and waitForCompletion; the
			// JobTimer values go only to the end notification.
			return new MrJobStats(
					job.getName(), "m3r",
					start,
					end,
					taskInfosToStats(mapInfos),
					taskInfosToStats(reduceInfos),
					outCounters
				);
		}
		catch(MultipleExceptions e)
		{
			// Each cause is logged on its own before all of them are wrapped into one
			// JobException.
			done = -1;

			Iterator<Throwable> eit = e.iterator();

			while(eit.hasNext())
			{
				Throwable next = eit.next();
				if (log.isEnabledFor(Level.ERROR))
					log.error("M3R errors : ", next);
			}

			throw new JobException(e);
		}
		catch(RuntimeException e)
		{
			done = -1;

			throw new JobException(e);
		}
		catch(Error e)
		{
			// Errors are rethrown unwrapped, but done is still set so the monitor loop ends.
			done = -1;
			throw e;
		}
		finally
		{
			// Runs on success and failure alike, so every call of run that gets this far sends an
			// end event.
			jobTimer.stop();
			notifyJobEnded(jobTimer);

			if (log.isEnabledFor(Level.DEBUG))
				log.debug("M3R job is completed in: " + jobTimer.getTotalTime() +
					" ms");
		}
	}

	private void notifyJobEnded(final JobTimer jobTimer)
	{
		// Notifications are optional: with no producer registered, no event is sent.
		NotificationProducer service = (NotificationProducer)ServiceRegistrar.get().getServiceOrNull(NotificationProducer.class);
		if (service != null)
		{
			service.notify(new M3RJobEndEvent(){

				@Override
				public M3REventType getM3REventType()
				{
					return M3REventType.JOB_END;
				}

				@Override
				public long getTimestamp()
				{
					// Evaluated on each call, so the timestamp is taken when a consumer reads it,
					// not when the event was built.
					return System.currentTimeMillis();
				}

				@Override
				public User getUser()
				{
					return null;
				}

				@Override
				public EventType getEventType()
				{
					return EventType.EXECUTION_M3R;
				}

				@Override
				public long getWaitTime()
				{
					// Timer values are read from the shared JobTimer at call time, after stop()
					// has fixed them.
					return jobTimer.getWaitTime();
				}

				@Override
				public long getRunTime()
				{
					return jobTimer.getRunTime();
				}

				@Override
				public long getTotalTime()
				{
					return jobTimer.getTotalTime();
				}
			});
		}
	}

	private void notifyJobSubmitted()
	{
		NotificationProducer service = (NotificationProducer)ServiceRegistrar.get().getServiceOrNull(NotificationProducer.class);
		if (service != null)
		{
			service.notify(new M3RJobSubmitEvent(){

				@Override
				public M3REventType getM3REventType()
				{
					return M3REventType.JOB_SUBMIT;
				}

				@Override
				public long getTimestamp()
				{
					return System.currentTimeMillis();
				}

				@Override
				public User getUser()
				{
					return null;
				}

				@Override
				public EventType getEventType()
				{
					return EventType.EXECUTION_M3R;
				}
			});
		}
	}

	public void cancel(MapReduceJob job) throws JobException
	{
		// Does nothing before run has built a job; before submit only the M3RJob is cancelled,
		// since runningJob is still null.
		if (m3rJob != null)
		{
			m3rJob.cancel();
			if (runningJob != null)
				runningJob.kill();

			if (log.isEnabledFor(Level.DEBUG))
				log.debug("M3R job " + runningJob + " killed.");
		}
	}


	public MapReduceSystemInfo getSystemInfo() throws JobException
	{
		return sysInfo;
	}


	/**
	 * No runner state is read or written.
	 */
	@Override
	public void read(DataInput in)
	{
	}


	@Override
	public void write(DataOutput out)
	{
	}

	/**
	 * Keeps the input order; an empty list yields an empty list.
	 */
	private static List<MapReduceTaskStats> taskInfosToStats(List<TaskInfo> infos)
	{
		List<MapReduceTaskStats> metrics = new ArrayList<MapReduceTaskStats>();

		for(final TaskInfo task :infos)
		{
			metrics.add(taskInfoToStats(task));
		}

		return metrics;
	}

	private static MapReduceTaskStats taskInfoToStats(final TaskInfo task)
	{
		final long start = task.startTime();
		final long end = task.endTime();
		// The task's rank becomes its id, e.g. rank 3 gives "3"; the times are copied now as
		// primitives.
		final String taskId = task.rank()+"";
		return new MapReduceTaskStats()
		{

			@Override
			public long getStartTime()
			{
				return start;
			}

			@Override
			public long getEndTime()
			{
				return end;
			}

			@Override
			public String getTaskId()
			{
				return taskId;
			}
		};
	}

	/**
	 * Derives wait, run and total times from three timestamps, where -1 means not seen yet. Engine
	 * state is sampled at submit, at each monitor poll and at stop, and a start that was never
	 * observed is estimated.
	 */
	private static final class JobTimer
	{
		private long submitted = -1;
		private long started = -1;
		private long ended = -1;
		private RunningJob runningJob = null;

		void update()
		{
			if (runningJob != null)
			{
				switch(runningJob.getState())
				{
					case 3:
						// First observation of the running state fixes the start time; later polls
						// keep it.
						if (started == -1)
						{
							start();
						}
						break;
					case 2:
						// State 2 resets the start time to now each time it is observed.
						start();
						break;

					// states in which the job has finished
					case 4:
					case 5:
					case 6:
					case 7:

						// Finished states also fill in a start time that was never seen.
						end();
						inferStart();
						break;
					default:
						break;
				}
			}
		}

		private void stop()
		{
			// Keeps an end time already recorded by update; otherwise the end is now.
			if (ended == -1)
				end();

			inferStart();
		}

		private void inferStart()
		{
			// Midpoint estimate: submitted 1000 and ended 5000 give started 3000, so wait time and
			// run time are each 2000 ms.
			if (started == -1)
				started = (ended + submitted) / 2;
		}

		private void submit(RunningJob runningJob)
		{
			this.runningJob = runningJob;

			submitted = System.currentTimeMillis();
			// Checks the state at once, so a job that is already running or finished at submit
			// still gets timed.
			update();
		}

		private void start()
		{
			started = System.currentTimeMillis();
		}
		private void end()
		{
			ended = System.currentTimeMillis();
		}

		long getWaitTime()
		{
			return started - submitted;
		}

		long getRunTime()
		{
			return ended - started;
		}

		long getTotalTime()
		{
			// Equals wait time plus run time.
			return ended - submitted;
		}
	}
}
