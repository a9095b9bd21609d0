package com.qualara.ae.monitoring;

import com.qualara.ae.notification.NotificationConsumer;
import com.qualara.ae.notification.event.Event;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Server monitoring: once started, every notification it consumes is written to its log, with the
 * event's severity, type, user and time; stopped, it lets events pass.
 */
public class Monitoring implements NotificationConsumer {

	private static final Logger log = Logger.getLogger(Monitoring.class);

	private static final Monitoring INSTANCE = new Monitoring();

	private volatile boolean running = false;

	private Monitoring() {
	}

	/**
	 * The one instance, so that release unregisters the consumer that boot registered.
	 */
	public static Monitoring get() {
		return INSTANCE;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	@Override
	public void consume(Event event) {
		if (running && event.getEventType() != null && log.isEnabledFor(Level.INFO)) {
			log.info(event.getEventType().getSeverity() + " " + event.getEventType() + " user=" + event.getUser()
					+ " at " + event.getTimestamp());
		}
	}

	@Override
	public String getConsumerName() {
		return "monitoring";
	}
}
