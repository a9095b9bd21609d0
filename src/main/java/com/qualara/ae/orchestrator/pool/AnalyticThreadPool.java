/*
 * Holds the orchestrator's single process-wide executor. init must run before submit: it picks a
 * fixed or elastic pool, and picks the observable variant when a NotificationProducer is
 * registered at that moment. submit wraps each task so it runs on a worker thread under the config
 * properties of the thread that submitted it, and throws LocException when the pool was never
 * created or has been shut down.
 */
package com.qualara.ae.orchestrator.pool;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.utilities.config.ConfigScope;
import com.qualara.utilities.functional.Function0Unit;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.thread.NamedThreadFactory;
import com.qualara.utilities.thread.ThreadScope;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class AnalyticThreadPool {

    private static Logger log = Logger.getLogger(AnalyticThreadPool.class);

    private static AnalyticThreadPool THIS = new AnalyticThreadPool();

    /**
     * Stays null until init runs; emptyPool reports exactly that.
     */
    protected ExecutorService pool = null;

    /**
     * This field is read only by createExecutorService, so init has to assign it before creating
     * the pool.
     */
    private boolean fixedSizePool = true;

    private AnalyticThreadPool() {
    }

    public static AnalyticThreadPool get() {
        return THIS;
    }

    public void init(int threadPoolSize, boolean fixedSizePool) {
        this.fixedSizePool = fixedSizePool;
        pool = createExecutorService(threadPoolSize);
    }

    private ExecutorService createExecutorService(int threadPoolSize) {
        // The producer only decides which executor type is built; it is not kept here.
        final NotificationProducer service = ServiceRegistrar.get()
                .getServiceOrNull(NotificationProducer.class);
        if (fixedSizePool) {
            if (log.isEnabledFor(Level.INFO))
                log.info("Initialize orchestrator fixed size thread pool : "
                        + threadPoolSize + " slots");
            return service == null ? Executors.newFixedThreadPool(
                    threadPoolSize, new NamedThreadFactory("Orchestrator"))
                    : ObservableThreadPoolExecutor.fixedSizePool(
                            threadPoolSize, new NamedThreadFactory(
                                    "ObservableOrchestrator-fixed("
                                            + threadPoolSize + ")"));
        } else {
            if (log.isEnabledFor(Level.INFO))
                log.info("Initialize orchestrator elastic thread pool");
            // The cached pool ignores threadPoolSize, while the observable elastic pool uses it as
            // its core thread count.
            return service == null ? Executors
                    .newCachedThreadPool(new NamedThreadFactory("Orchestrator"))
                    : ObservableThreadPoolExecutor
                            .elasticPool(threadPoolSize,
                                    new NamedThreadFactory(
                                            "ObservableOrchestrator-elastic("
                                                    + threadPoolSize + ")"));
        }
    }

    public boolean emptyPool() {
        return pool == null;
    }

    public void shutDown() {
        // shutdown lets already queued tasks finish but rejects new ones, and submit then throws
        // because isShutdown is true.
        if (pool != null)
            pool.shutdown();
    }

    public void submit(final Runnable task) {
        if (pool != null && !pool.isShutdown()) {
            // run the task with the submitting thread's config properties
            final Properties props = ConfigScope.REF.getValue();
            pool.submit(new Runnable() {
                public void run() {
                    ConfigScope.REF.doWith(props, new ThreadScope.Scope<Void>() {
                        public Void apply() {
                            task.run();
                            return null;
                        }
                    });
                }
            });
        } else
            throw new LocException(
                    ApplicationCode.ANALYTIC_CANNOT_SUBMIT_EXECUTION);
    }

    /**
     * Routes the function through the Runnable overload, so it gets the same property hand-over
     * and pool checks.
     */
    public void submit(final Function0Unit f) {
        submit(new Runnable() {
            public void run() {
                f.apply();
            }
        });
    }

}
