/*
 * Decouples event posting from delivery: notify calls append to an unbounded queue, and one daemon
 * thread takes items in order and hands each event to every registered consumer. A Notification is
 * wrapped as Work and executed on that same thread instead of being delivered. A volatile running
 * flag gates both posting and the dispatch loop. close queues a NoEvent so the blocked thread
 * wakes, sees the flag and exits. Only one start per instance takes effect, because Thread.start
 * throws IllegalThreadStateException if called a second time on the same thread.
 */
package com.qualara.ae.notification.impl;

import com.qualara.ae.notification.Notification;
import com.qualara.ae.notification.NotificationConsumer;
import com.qualara.ae.notification.NotificationInfo;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.notification.event.Event;
import com.qualara.ae.notification.event.NoEvent;

import com.qualara.utilities.config.Config;
import com.qualara.utilities.path.Path;

import java.io.File;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of the notification producer.
 * 
 * 
 */
public class NotificationProducerImpl implements NotificationProducer, NotificationRegistrar {

    // Fields --------------------------------------------------------------------------------------------------------
    private static final Logger log = org.apache.log4j.Logger.getLogger(NotificationProducer.class);
    /**
     * Unbounded, so add never blocks or fails for capacity and posters never wait on slow
     * consumers.
     */
    private BlockingQueue<Event> drainPool = new LinkedBlockingQueue<Event>();
    /**
     * Volatile so the monitor thread sees the false written by close.
     */
    private volatile boolean running = false;
    /**
     * Keyed by consumer name; a concurrent map lets consumers register or unregister while the
     * monitor iterates, without ConcurrentModificationException.
     */
    private Map<String, NotificationConsumer> consumers = new ConcurrentHashMap<String, NotificationConsumer>();

    private Thread monitor = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                while (NotificationProducerImpl.this.running) {
                    // Blocks until an item arrives; the NoEvent queued by close is what releases
                    // it during shutdown.
                    Event event = NotificationProducerImpl.this.drainPool.take(); // block
                    // Work must be tested first because Work extends NoEvent; testing NoEvent
                    // first would silently skip every queued notification.
                    if (event instanceof Work) {
                        ((Work) event).run();
                    } else if (!(event instanceof NoEvent)) {
                        for (NotificationConsumer consumer : NotificationProducerImpl.this.consumers.values()) {
                            if (consumer != null) {
                                try {
                                    // Each consumer is isolated, so an Exception from one is
                                    // logged and the rest still receive the event and the thread
                                    // survives.
                                    consumer.consume(event);
                                } catch (Exception e) {
                                    if ((NotificationProducerImpl.log).isEnabledFor(Level.WARN)) {
                                        (NotificationProducerImpl.log).warn("FAIL consumer "
                                            + consumer.getConsumerName(), e);
                                    }
                                }
                            }
                        }
                    }
                }
                // when we stop, don't want to process event that are there so clear it
                NotificationProducerImpl.this.drainPool.clear();
            } catch (InterruptedException e) {
                // An interrupt ends the loop without clearing the queue.
                if ((NotificationProducerImpl.log).isEnabledFor(Level.ERROR)) {
                    (NotificationProducerImpl.log).error("ERROR ", e);
                }
            }
        }

    }, "Notification");
    
    // Constructor ---------------------------------------------------------------------------------------------------
    
    public NotificationProducerImpl(){
        // Daemon so a never-closed producer does not keep the JVM alive.
        this.monitor.setDaemon(true);
    }
    
    // Methods -------------------------------------------------------------------------------------------------------
    @Override
    public void notify(Event event) {
        // if the pool is running
        if (this.running) {
            // add the event to the pool
            this.drainPool.add(event);
        }
    }

    @Override
    public void notify(final Notification notification) {
        if (this.running) {
            // Wrapping runs the notification on the monitor thread, in queue order with the events
            // posted around it.
            this.drainPool.add(new Work(notification));
        }
    }

    /** Queued work: run on the monitor thread, delivered to no consumer. */
    private static class Work extends NoEvent {
        private final Notification notification;

        Work(Notification notification) {
            this.notification = notification;
        }

        void run() {
            try {
                // The repository path is recomputed on each call from config key root.folder.path,
                // defaulting to analytic-root resolved against the working directory.
                notification.execute(new NotificationInfo() {
                    @Override
                    public Path getRepositoryPath() {
                        return new Path(new File(Config.getString("root.folder.path", "analytic-root")).getAbsolutePath());
                    }
                });
            } catch (RuntimeException e) {
                // Logging instead of rethrowing keeps a failing notification from killing the
                // monitor thread.
                if (log.isEnabledFor(Level.WARN)) {
                    log.warn("FAIL notification", e);
                }
            }
        }
    }

    @Override
    public void start() {
        if (this.running == false) {
            this.running = true;
            this.monitor.start();
        }
    }

    @Override
    public void close() {
        if (this.running == true) {
            // Once false, the monitor finishes its current item and exits, and anything still
            // queued is cleared rather than delivered.
            this.running = false;
            // wake the monitor thread so it sees the stop flag
            this.drainPool.add(new NoEvent());
        }
    }

    @Override
    public void registerConsumer(NotificationConsumer consumer) {
        // A consumer with an already registered name replaces the previous one.
        this.consumers.put(consumer.getConsumerName(), consumer);
    }

    @Override
    public void unregisterAll() {
        this.consumers.clear();
    }

    @Override
    public void unregisterConsumer(NotificationConsumer consumer) {
        // Removal is by name, so it drops whichever consumer currently holds that name, even a
        // different object.
        this.consumers.remove(consumer.getConsumerName());
    }

}
