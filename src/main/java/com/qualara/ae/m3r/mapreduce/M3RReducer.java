/*
 * Adapts a PollReduce task to the M3R Reducer interface. run enters the job user's scope and
 * initialises the task with a TaskContext built from the settings and the M3R context. It then
 * feeds the task its partition's pairs through an Iterator over the PairIterator, and writes each
 * emitted pair back to the M3R context. setup, commit and abort do nothing, so the task's whole
 * life runs inside run.
 */
package com.qualara.ae.m3r.mapreduce;

import com.ibm.m3r.java.Context;
import com.ibm.m3r.java.PairIterator;
import com.ibm.m3r.java.Reducer;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.security.UserScope;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.mapreduce.task.Counter;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollReduce;
import com.qualara.mapreduce.task.Task;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.exception.ExceptionUtils;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.thread.ThreadScope;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Runs a PollReduce task as an M3R reducer under the job's user, over the sorted pairs of its
 * partition.
 */
public class M3RReducer extends M3RTask implements Reducer<Binary, Binary, Binary, Binary> {

	private final MapReduceJob job;

	public M3RReducer(MapReduceJob job, M3RTask.Settings settings) {
		super(settings);
		this.job = job;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run(final PairIterator<Binary, Binary> input, final Context<Binary, Binary> ctx) {
		UserScope.get().doWith(settings.user, new ThreadScope.Scope<Void>() {
			public Void apply() {
				Task task = settings.task.task;
				// init sits outside the try, so release runs only after init has returned, whether
				// reduce then ends normally or throws.
				task.init(taskContext(ctx));
				try {
					((PollReduce<Binary, Binary, Binary, Binary>) task).reduce(new Iterator<Tuple2<Binary, Binary>>() {
						// null: not yet looked ahead
						Boolean next;

						// advance moves the PairIterator on, so its result is cached in next;
						// without the cache, two hasNext calls in a row would skip a pair.
						public boolean hasNext() {
							if (next == null)
								next = input.advance();
							return next;
						}

						// The key and value come from the position the last advance reached;
						// clearing next makes the following hasNext advance once more.
						public Tuple2<Binary, Binary> next() {
							if (!hasNext())
								throw new NoSuchElementException();
							next = null;
							return new Tuple2<Binary, Binary>(input.getKey(), input.getValue());
						}
					}, new Emitter<Binary, Binary>() {
						public void emit(Binary key, Binary value) {
							ctx.writeImmutable(key, value);
						}

						// No progress signal is passed on to M3R.
						public void inProgress() {
						}
					});
				} finally {
					task.release();
				}
				return null;
			}
		});
	}

	private TaskContext taskContext(final Context<Binary, Binary> ctx) {
		return new TaskContext() {
			public JobProperties getJobProperties() {
				return settings.props;
			}

			public int getJobId() {
				return settings.jobId;
			}

			public int getTaskId() {
				return settings.task.taskId;
			}

			// Always false, since this context belongs to the reduce side.
			public boolean isMapper() {
				return false;
			}

			public Collection<String> getLocalCacheFiles() {
				// The shared files of the job's resources, or null when the job has no resources.
				return job.getResources() != null ? job.getResources().getSharedFiles() : null;
			}

			public Collection<String> getLocalCacheArchives() {
				return null;
			}

			public Counter getCounter(final String counterGroup, final String counterName) {
				return new Counter() {
					public void increment(int size) {
						// Counters map to one M3R counter named "group/name"; for example, group
						// "io" and name "read" increment "io/read".
						ctx.incrCounter(counterGroup + "/" + counterName, size);
					}
				};
			}

			public void notifyMessage(String message, Throwable cause) {
				// A message is published only when it has a cause whose root cause has a localized
				// message, joined as "message - cause text"; a message without a cause is dropped.
				if (cause != null) {
					String locMsg = ExceptionUtils.getRootCause(cause).getLocalizedMessage();
					if (locMsg != null)
						JobHelpers.publishMessage(getJobProperties(), message + " - " + locMsg);
				}
			}
		};
	}

	@Override
	public void setup(Context<Binary, Binary> context) {
	}

	@Override
	public void commit(Context<Binary, Binary> context) {
	}

	@Override
	public void abort(Context<Binary, Binary> context, Throwable e) {
	}
}
