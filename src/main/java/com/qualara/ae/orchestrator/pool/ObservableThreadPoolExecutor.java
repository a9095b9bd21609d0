/*
 * Thread pool executor that, after each task, publishes an execution-pool event built from the
 * active-thread, wait-time and run-time distributions kept by the instrumented base class. Two
 * factory methods set up the pool shape. One is fixed, with an unbounded queue. The other is
 * elastic, with a hand-off queue and a 120-second idle timeout. Events go to whichever
 * NotificationProducer is registered when each task ends; if none is registered, nothing is sent.
 */
package com.qualara.ae.orchestrator.pool;

import com.qualara.ae.instrument.DistributionSnapshot;
import com.qualara.ae.instrument.concurrent.InstrumentedThreadPoolExecutor;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.notification.event.EventType;
import com.qualara.ae.orchestrator.pool.event.ExecPoolEvent;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("boxing")
class ObservableThreadPoolExecutor extends InstrumentedThreadPoolExecutor {

    private ObservableThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                threadFactory);
    }

    /**
     * Core and maximum sizes are both nThreads, and the unbounded LinkedBlockingQueue makes
     * surplus tasks wait instead of adding threads. Because core threads do not time out by
     * default, the zero keep-alive has no effect.
     */
    public static ObservableThreadPoolExecutor fixedSizePool(int nThreads,
            ThreadFactory threadFactory) {
        return new ObservableThreadPoolExecutor(nThreads, nThreads, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                threadFactory);
    }

    /**
     * A SynchronousQueue holds no tasks, so every submission that finds no idle thread starts a
     * new one, up to Integer.MAX_VALUE threads. With nThreads 4 and 10 tasks running at once, the
     * pool grows to 10 threads and shrinks back to 4 after 120 seconds of idleness.
     */
    public static ObservableThreadPoolExecutor elasticPool(int nThreads,
            ThreadFactory threadFactory) {
        return new ObservableThreadPoolExecutor(nThreads, Integer.MAX_VALUE,
                120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                threadFactory);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // The snapshots are taken once, before the event is built, so all distribution getters of
        // one event describe the same moment.
        final DistributionSnapshot activeThreadSnapshot = getActiveThreadSnaphot();
        final DistributionSnapshot waitTimesSnapshot = getWaitTimesSnaphot();
        final DistributionSnapshot runTimesSnapshot = getRunTimesSnaphot();
        // The producer is looked up after every task, so one registered after the pool was created
        // still receives events.
        final NotificationProducer service = ServiceRegistrar.get()
                .getServiceOrNull(NotificationProducer.class);
        if (service != null) {
            service.notify(new ExecPoolEvent() {

                public long getTimestamp() {
                    // The time is read on each call rather than fixed when the event is created.
                    return System.currentTimeMillis();
                }

                public User getUser() {
                    return null;
                }

                public EventType getEventType() {
                    return EventType.EXECUTION_POOL;
                }

                public long getThreadCount() {
                    // This reads the live active count on each call, unlike the snapshot-based
                    // min, max, mean and median getters.
                    return getActiveCount();
                }

                public long getThreadCountMin() {
                    return activeThreadSnapshot.getMin();
                }

                public long getThreadCountMax() {
                    return activeThreadSnapshot.getMax();
                }

                public double getThreadCountMean() {
                    return activeThreadSnapshot.getMean();
                }

                public double getThreadCountMedian() {
                    // The median is the 0.5 quantile of the active-thread snapshot.
                    return activeThreadSnapshot.getQuantile(0.5);
                }

                public long getThreadWaitMin() {
                    return waitTimesSnapshot.getMin();
                }

                public long getThreadWaitMax() {
                    return waitTimesSnapshot.getMax();
                }

                public double getThreadWaitMean() {
                    return waitTimesSnapshot.getMean();
                }

                public double getThreadWaitMedian() {
                    return waitTimesSnapshot.getQuantile(0.5);
                }

                public long getThreadRequestMin() {
                    // The request getters report the run-time distribution of completed tasks.
                    return runTimesSnapshot.getMin();
                }

                public long getThreadRequestMax() {
                    return runTimesSnapshot.getMax();
                }

                public double getThreadRequestMean() {
                    return runTimesSnapshot.getMean();
                }

                public double getThreadRequestMedian() {
                    return runTimesSnapshot.getQuantile(0.5);
                }
            });
        }
    }

}
