package com.qualara.ae.executiondaemon.server;

import com.qualara.utilities.functional.Function0Unit;

/**
 * The execution daemon that runs executions in worker processes; optional.
 */
public interface Daemon {

    void setScheduler(Scheduler scheduler);

    interface Scheduler {

        void schedule(Function0Unit work);
    }
}
