package com.qualara.ae.m3r.mapreduce;

import com.ibm.m3r.java.Context;
import com.ibm.m3r.java.Mapper;
import com.ibm.m3r.java.PairIterator;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.security.UserScope;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.input.BranchAwareKey;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.BranchAwareTask;
import com.qualara.mapreduce.task.Counter;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.Map;
import com.qualara.mapreduce.task.PollMap;
import com.qualara.mapreduce.task.Task;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.control.Copyable;
import com.qualara.utilities.exception.ExceptionUtils;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.thread.ThreadScope;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Runs a task as an M3R mapper under the job's user, either as a PollMap that pulls pairs or as a
 * Map called once per pair.
 */
public class M3RMapper extends M3RTask implements Mapper<Binary,Binary,Binary,Binary> {

  private static final Logger log = Logger.getLogger(M3RMapper.class);

  private M3RJob job;

  public M3RMapper(M3RJob job, M3RTask.Settings settings) {
    super(settings);
    this.job = job;
  }

  /**
   * Run the mapper task over the supplied key-value pairs.
   * @param iterator an iterator over the key-value pairs
   * @param ctx the context that supplies access to the emitter etc.
   */
  public void run(final PairIterator<Binary, Binary> iterator,
      final Context<Binary, Binary> ctx) {
		
    UserScope.get().doWith(settings.user, new ThreadScope.Scope<Void>() {
			public Void apply() {

				Emitter<Binary,Binary> emitter = new Emitter<Binary, Binary>() {
					public void inProgress() { }
					public void emit(Binary key, Binary value) {
						Binary bKey = key;
						Binary bValue = value;					
						// Copyable keys and values are copied before writeImmutable, so later
						// reuse of the same object by the task cannot alter a pair already
						// written.
						if(key instanceof Copyable) {
							bKey = (Binary) ((Copyable) key).copy();
						}			
						if(value instanceof Copyable) {
							bValue = (Binary) ((Copyable) value).copy();
						}
						ctx.writeImmutable(bKey, bValue);
					}
				};

        Task task = settings.task.task;

				// init runs before the try, so release() is called only when init succeeded.
				setup(settings.task.taskId, task, ctx);
				
        try {
					Task aeMapper = task;
          TaskIterator iter = new TaskIterator(iterator);
					// The first pair is read early to resolve the branch. consumed starts true
					// when that pair is a fake key, or when the split is empty, so it is never
					// handed to the task.
					iter.advance();
					boolean empty = iter.getKey() == null;
					// One-element arrays let the anonymous iterator update this state.
					final boolean[] consumed = new boolean[] {resolveBranch(aeMapper, iter.getKey()) || empty};
          final boolean[] hasNext = new boolean[] {!empty};
          if (aeMapper instanceof PollMap) { // code for PollMap interface
						final PollMap<Binary,Binary,Binary,Binary> pm = (PollMap<Binary, Binary, Binary, Binary>)aeMapper;
            pm.map(new Iterator<Tuple2<Binary,Binary>>() {

              public boolean hasNext() {
                // hasNext advances only after next has taken the current pair, so repeated hasNext
                // calls do not skip records.
                if(consumed[0]) {
                  hasNext[0] = iter.advance();
                  consumed[0] = false;
                }
                return hasNext[0];
              }

              public Tuple2<Binary,Binary> next() {
                // At the end of input this returns null rather than throwing
                // NoSuchElementException.
                if (!hasNext[0])
                  return null;
                if(consumed[0] && !hasNext())
                  return null;
                consumed[0] = true;
                return new Tuple2<Binary,Binary>(iter.getKey(), iter.getValue());
              }

              public void remove() {
                throw new UnsupportedOperationException();
              }
            }, emitter);
          } else if (aeMapper instanceof Map) { // code for single record mapper
						final Map<Binary, Binary, Binary, Binary> m = (Map)aeMapper;						
						if(!consumed[0]) { // the first item is a real record, so map it too
							m.map(iter.getKey(), iter.getValue(), emitter);				
						}			
						while (iter.advance()) {
                m.map(iter.getKey(), iter.getValue(), emitter);
						}
					}
        } finally {
					release(task);
				}
				return null;
			}

		});

    if(log.isEnabledFor(Level.DEBUG))
      log.debug("M3R mapper done");
  }

	/**
	 * Sets the branch name on a branch aware task from the key.
	 * @param aeMapper the task
	 * @param key the first key of the input
	 * @return true if the key is a fake key
	 */  
	private boolean resolveBranch(Task aeMapper, Binary key){
		if(aeMapper instanceof BranchAwareTask 
				&& key instanceof BranchAwareKey){
				((BranchAwareTask)aeMapper).setBranchName(((BranchAwareKey) key).getBranch());				
		}
		return isFakeKey(key);	
	}

	/**
	 * A record key with a negative position is a fake key
	 */
	private boolean isFakeKey(Binary key) {
		// Only a RecordKeyWritable can be fake; for example, position -1 is fake and position 0 is
		// a real record.
		if(key instanceof RecordKeyWritable){
			if(((RecordKeyWritable) key).getPosition() < 0)
				return true;
		}
		return false;
	}

	/**
	 * Setup contexts and invoke init
	 */
  private void setup(int taskId, Task task, final Context<Binary,Binary> ctx) {

		task.init(new TaskContext() {

			public JobProperties getJobProperties() {
				return settings.props;
			}

			public int getJobId() {
				return settings.jobId;
			}

			public Collection<String> getLocalCacheFiles() {
				return job.getMapReduceJob().getResources().getSharedFiles();
			}

			public Collection<String> getLocalCacheArchives() {
				return null;
			}

			public com.qualara.mapreduce.task.Counter getCounter(final String counterGroup, final String counterName) {
				return new com.qualara.mapreduce.task.Counter() {					
					@Override
					public void increment(int size) {
						// The counter key is the group and name joined with "/", so group "G" and
						// name "N" give "G/N".
						ctx.incrCounter(counterGroup + "/" + counterName, size);
					}
				};
			}

			public int getTaskId() {
				return taskId;
			}

			@Override
			public boolean isMapper() {
				return true;
			}

			@Override
			public void notifyMessage(String message, Throwable cause) {

				// A message is published only when a cause has a root-cause message; otherwise it
				// is dropped.
				if (cause != null) {
					String locMsg = ExceptionUtils.getRootCause(cause).getLocalizedMessage();
					if (locMsg != null) {
						final String msg = message + " - " + locMsg;
						JobHelpers.publishMessage(getJobProperties(), msg);
					}
				}
			}
		});
  }

	/**
	 * Releases the task once it is finished
	 * @param task
	 */
  private void release(Task task) {
		task.release();
	}

	/**
	 * TaskIterator wraps the PairIterator and stops at the end of the split
	 *
	 */
  class TaskIterator implements PairIterator<Binary,Binary> {
    // The wrapped PairIterator
    private PairIterator<Binary,Binary> in;

		/**
		 * Construct the TaskIterator
		 * @param in
		 */
    public TaskIterator(PairIterator<Binary,Binary> in) {
      this.in = in;
    }

		/**
		 * Advance the iterator by one key
		 */
    public boolean advance() {
      final boolean next = in.advance();
			/*
			 * a non-null key with a null value marks the end of the split
			 */
			final boolean endOfSplit = !next || (in.getKey() != null && in.getValue() == null);
			return !endOfSplit;
    }

    public Binary getKey() { return in.getKey(); }

    public Binary getValue() { return in.getValue(); }

  }

  /** {@inheritDoc} */
  @Override
  public void setup(Context<Binary, Binary> context) { }

  /** {@inheritDoc} */
  @Override
  public void commit(Context<Binary, Binary> context) { }

  /** {@inheritDoc} */
  @Override
  public void abort(Context<Binary, Binary> context, Throwable e) {
    // Only abort does work: it closes this task's map input. setup and commit do nothing.
    job.closeMapInput(settings.task.taskId);
  }
}
