/*
 * Runs tasks as a plain ThreadPoolExecutor but keeps, in three ring buffers of 1024 slots, the
 * latest samples of active threads, queue wait and run time. The execute method wraps each task in
 * Timed to stamp its submit time, beforeExecute stores the start time for the worker thread, and
 * afterExecute turns both into one sample per task. The snapshot getters copy the filled slots
 * under the same lock and pass them to DistributionSnapshot.
 */
package com.qualara.ae.instrument.concurrent;

import com.qualara.ae.instrument.DistributionSnapshot;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that samples, for its last tasks, the active threads, how long each task waited
 * in the queue and how long it ran (milliseconds).
 */
public class InstrumentedThreadPoolExecutor extends ThreadPoolExecutor {

    private static final int SAMPLES = 1024;

    private final long[] active = new long[SAMPLES];
    private final long[] waits = new long[SAMPLES];
    private final long[] runs = new long[SAMPLES];
    /**
     * Tasks sampled so far; its value modulo SAMPLES is the next slot to write.
     */
    private int count;
    /**
     * Start time of the task the current worker runs, set in beforeExecute and read back in
     * afterExecute on the same thread.
     */
    private final ThreadLocal<Long> started = new ThreadLocal<Long>();

    public InstrumentedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    public void execute(Runnable command) {
        super.execute(new Timed(command));
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        started.set(System.currentTimeMillis());
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        long now = System.currentTimeMillis();
        Long start = started.get();
        // The wait is the gap from submit to start, or 0 without a start time or a Timed wrapper.
        long wait = r instanceof Timed && start != null ? start - ((Timed) r).queued : 0;
        synchronized (this) {
            int i = count++ % SAMPLES;
            // Folding 2048 back to 1024 keeps count from overflowing without breaking the slot
            // order: count 2047 wrote slot 1023, and the next sample goes to 1024 % 1024 = 0.
            if (count == 2 * SAMPLES) {
                count = SAMPLES;
            }
            active[i] = getActiveCount();
            waits[i] = wait;
            runs[i] = start == null ? 0 : now - start;
        }
    }

    public DistributionSnapshot getActiveThreadSnaphot() {
        return snapshot(active);
    }

    public DistributionSnapshot getWaitTimesSnaphot() {
        return snapshot(waits);
    }

    public DistributionSnapshot getRunTimesSnaphot() {
        return snapshot(runs);
    }

    private synchronized DistributionSnapshot snapshot(long[] samples) {
        // Until the buffers first fill, only slots 0 to count-1 hold samples; after that all 1024
        // do.
        long[] taken = new long[Math.min(count, SAMPLES)];
        System.arraycopy(samples, 0, taken, 0, taken.length);
        return new DistributionSnapshot(taken);
    }

    private static class Timed implements Runnable {
        final Runnable task;
        final long queued = System.currentTimeMillis();

        Timed(Runnable task) {
            this.task = task;
        }

        public void run() {
            task.run();
        }
    }
}
