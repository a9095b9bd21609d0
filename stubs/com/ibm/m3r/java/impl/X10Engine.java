/*
 * Stand-in for the M3R in-memory map-reduce engine (com.ibm.m3r.java), which is not served
 * publicly. Written from its callers in this project (283_m3r, 284_m3r); it runs a job's map,
 * sort/partition and reduce in this process, holding the map output in memory.
 */
package com.ibm.m3r.java.impl;

import com.ibm.m3r.java.Context;
import com.ibm.m3r.java.Counters;
import com.ibm.m3r.java.Job;
import com.ibm.m3r.java.Mapper;
import com.ibm.m3r.java.MultipleExceptions;
import com.ibm.m3r.java.PairIterator;
import com.ibm.m3r.java.Reducer;
import com.ibm.m3r.java.RunningJob;
import com.ibm.m3r.java.TaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The engine: runs submitted jobs on a pool of worker threads in this process. */
public class X10Engine {

	private static X10Engine engine;

	private volatile int threads = 2;

	public static synchronized void start() {
		if (engine == null)
			engine = new X10Engine();
	}

	public static synchronized void stop() {
		engine = null;
	}

	public static synchronized X10Engine getEngine() {
		if (engine == null)
			throw new IllegalStateException("The M3R engine is not started");
		return engine;
	}

	public void setNativeThreadsPerPlace(int n) {
		threads = Math.max(1, n);
	}

	/** Starts the job on its own thread and returns at once. */
	public <K1, V1, K2, V2, K3, V3> RunningJob submit(Job<K1, V1, K2, V2, K3, V3> job) {
		JobRun<K1, V1, K2, V2, K3, V3> run = new JobRun<K1, V1, K2, V2, K3, V3>(job, threads);
		Thread t = new Thread(run, "m3r-job");
		t.setDaemon(true);
		run.thread = t;
		t.start();
		return run;
	}

	private static final class JobRun<K1, V1, K2, V2, K3, V3> implements Runnable, RunningJob {
		private final Job<K1, V1, K2, V2, K3, V3> job;
		private final int threads;
		private final Counters counters = new Counters();
		private final List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());
		private final List<TaskInfo> mapInfos = Collections.synchronizedList(new ArrayList<TaskInfo>());
		private final List<TaskInfo> reduceInfos = Collections.synchronizedList(new ArrayList<TaskInfo>());
		private volatile int state = 1;
		private volatile boolean killed;
		private Thread thread;

		JobRun(Job<K1, V1, K2, V2, K3, V3> job, int threads) {
			this.job = job;
			this.threads = threads;
		}

		@Override
		public void run() {
			state = 2;
			ExecutorService pool = Executors.newFixedThreadPool(threads);
			try {
				job.setupJob();
				state = 3;
				final int reducers = Math.max(0, job.getReducersPerPlace());
				final List<List<Object[]>> partitions = new ArrayList<List<Object[]>>();
				for (int r = 0; r < reducers; r++)
					partitions.add(Collections.synchronizedList(new ArrayList<Object[]>()));

				List<Future<?>> tasks = new ArrayList<Future<?>>();
				// Every map and reduce task of the job runs on this one thread pool in this
				// process, with the per-place counts taken as the job's totals; M3R itself spreads
				// a job's tasks over X10 places.
				for (int rank = 0; rank < job.getMappersPerPlace(); rank++) {
					final int r = rank;
					tasks.add(pool.submit(new Runnable() {
						public void run() {
							runMapper(r, reducers, partitions);
						}
					}));
				}
				waitAll(tasks);

				if (failures.isEmpty() && !killed && reducers > 0) {
					final Comparator<K2> cmp = job.getComparator();
					tasks.clear();
					final int[] done = new int[1];
					for (int rank = 0; rank < reducers; rank++) {
						final int r = rank;
						tasks.add(pool.submit(new Runnable() {
							public void run() {
								runReducer(r, partitions.get(r), cmp);
								synchronized (done) {
									done[0]++;
									counters.setReduceProgress(done[0] / (float) reducers);
								}
							}
						}));
					}
					waitAll(tasks);
				}
			} catch (Throwable t) {
				failures.add(t);
			} finally {
				pool.shutdownNow();
				try {
					job.cleanupJob();
				} catch (Throwable t) {
					failures.add(t);
				}
				state = killed ? 6 : failures.isEmpty() ? 4 : 5;
			}
		}

		private void waitAll(List<Future<?>> tasks) throws InterruptedException {
			for (Future<?> f : tasks) {
				try {
					f.get();
				} catch (java.util.concurrent.ExecutionException e) {
					failures.add(e.getCause());
				}
			}
		}

		@SuppressWarnings("unchecked")
		private void runMapper(final int rank, final int reducers, final List<List<Object[]>> partitions) {
			if (killed)
				return;
			long start = System.currentTimeMillis();
			Context<K2, V2> ctx = new Context<K2, V2>() {
				public void writeImmutable(K2 key, V2 value) {
					if (reducers > 0)
						partitions.get(job.partitionK2(key, value, reducers)).add(new Object[] { key, value });
					else
						job.writeReduceOutput(rank, (K3) key, (V3) value);
				}

				public void incrCounter(String name, int amount) {
					counters.incr(name, amount);
				}
			};
			Mapper<K1, V1, K2, V2> mapper = job.getMapper(rank);
			try {
				mapper.setup(ctx);
				if (reducers == 0)
					job.openReduceOutput(rank);
				PairIterator<K1, V1> in = job.openMapInput(rank);
				mapper.run(in, ctx);
				mapper.commit(ctx);
				if (reducers == 0)
					job.closeReduceOutput(rank);
			} catch (RuntimeException | Error e) {
				mapper.abort(ctx, e);
				throw e;
			} finally {
				job.closeMapInput(rank);
				mapInfos.add(new TaskInfo(rank, start, System.currentTimeMillis()));
			}
		}

		@SuppressWarnings("unchecked")
		private void runReducer(final int rank, List<Object[]> pairs, final Comparator<K2> cmp) {
			if (killed)
				return;
			long start = System.currentTimeMillis();
			final List<Object[]> sorted = new ArrayList<Object[]>(pairs);
			if (cmp != null)
				Collections.sort(sorted, new Comparator<Object[]>() {
					public int compare(Object[] a, Object[] b) {
						return cmp.compare((K2) a[0], (K2) b[0]);
					}
				});
			Context<K3, V3> ctx = new Context<K3, V3>() {
				public void writeImmutable(K3 key, V3 value) {
					job.writeReduceOutput(rank, key, value);
				}

				public void incrCounter(String name, int amount) {
					counters.incr(name, amount);
				}
			};
			PairIterator<K2, V2> in = new PairIterator<K2, V2>() {
				int i = -1;

				public boolean advance() {
					if (killed || i + 1 >= sorted.size())
						return false;
					i++;
					return true;
				}

				public K2 getKey() {
					return (K2) sorted.get(i)[0];
				}

				public V2 getValue() {
					return (V2) sorted.get(i)[1];
				}
			};
			Reducer<K2, V2, K3, V3> reducer = job.getReducer(rank);
			job.openReduceOutput(rank);
			try {
				reducer.setup(ctx);
				reducer.run(in, ctx);
				reducer.commit(ctx);
			} catch (RuntimeException | Error e) {
				reducer.abort(ctx, e);
				throw e;
			} finally {
				job.closeReduceOutput(rank);
				reduceInfos.add(new TaskInfo(rank, start, System.currentTimeMillis()));
			}
		}

		@Override
		public int getState() {
			return state;
		}

		@Override
		public void waitForCompletion() {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public Counters getCounters() {
			return counters;
		}

		@Override
		public List<TaskInfo> getTaskInfos(int kind) {
			return new ArrayList<TaskInfo>(kind == 1 ? mapInfos : reduceInfos);
		}

		@Override
		public void kill() {
			killed = true;
		}

		@Override
		public void throwUncheckedIfFailed() {
			if (!failures.isEmpty())
				throw new MultipleExceptions(failures);
		}
	}
}
