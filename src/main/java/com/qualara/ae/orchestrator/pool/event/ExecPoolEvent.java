/*
 * Defines an event carrying execution-pool thread statistics: the current thread count, plus
 * minimum, maximum, mean and median for thread count, thread wait and thread request, with means
 * and medians as doubles.
 */
package com.qualara.ae.orchestrator.pool.event;

import com.qualara.ae.notification.event.Event;

public interface ExecPoolEvent extends Event
{
    public long getThreadCount();
    public long getThreadCountMin();
    public long getThreadCountMax();
    public double getThreadCountMean();
    public double getThreadCountMedian();

    public long getThreadWaitMin();
    public long getThreadWaitMax();
    public double getThreadWaitMean();
    public double getThreadWaitMedian();

    public long getThreadRequestMin();
    public long getThreadRequestMax();
    public double getThreadRequestMean();
    public double getThreadRequestMedian();
}
