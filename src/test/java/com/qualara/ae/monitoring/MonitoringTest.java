/*
 * Starts a server with the monitoring and notification modules and captures the text Monitoring
 * logs through an in-memory log4j appender. It sends a user-login event through
 * NotificationProducer and polls until a line arrives. After the server stops, it checks that an
 * event handed straight to Monitoring adds no line and that the validator provider is no longer
 * registered.
 */
package com.qualara.ae.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.module.ServerMain;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.notification.event.Event;
import com.qualara.ae.notification.event.EventType;
import com.qualara.ae.pcs.autodetection.service.PCSAutoDectionService;
import com.qualara.ae.persistence.DataConverterStore;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.validationdef.ValidatorProvider;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class MonitoringTest {

	@Test
	void consumesNotificationsFromTheStartAndStopsOnRelease() throws Exception {
		// The appender may be called on a delivery thread while the test thread polls and reads
		// the list, so a copy-on-write list lets both sides work without locking.
		final List<String> lines = new CopyOnWriteArrayList<String>();
		Logger.getLogger(Monitoring.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				// Only the rendered message is kept, without level prefix or layout, so the
				// expected string below is exactly the text Monitoring passes to its logger.
				lines.add(e.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "monitoring,validation,execplanreporting,pcsautodection,fsdataconverterstore,notification");
		ServerMain server = ServerMain.start(settings);
		try {
			assertNotNull(ServiceRegistrar.get().getService(ValidatorProvider.class));
			assertNotNull(ServiceRegistrar.get().getService(PCSAutoDectionService.class));
			assertNotNull(ServiceRegistrar.get().getService(DataConverterStore.class));
			Event login = event(EventType.USER_LOGIN);
			ServiceRegistrar.get().getService(NotificationProducer.class).notify(login);
			// Polls at most 100 times at 50 ms, about 5 seconds, and stops as soon as any line
			// arrives, because the event reaches Monitoring after notify returns.
			for (int i = 0; i < 100 && lines.isEmpty(); i++) {
				Thread.sleep(50);
			}
			// The text carries the event type, the consumer and user name as acme/bob, and the
			// fixed timestamp 42 from the event helper.
			assertEquals(List.of("INFO USER_LOGIN user=acme/bob at 42"), lines);
		} finally {
			server.stop();
		}
		// The server has stopped, so Monitoring must not log this event and the count stays at the
		// one login line.
		Monitoring.get().consume(event(EventType.EXECUTION_ERROR));
		assertEquals(1, lines.size());
		assertTrue(ServiceRegistrar.get().getServiceOrNull(ValidatorProvider.class) == null);
	}

	/**
	 * Builds an event with a fixed timestamp of 42 and user bob of consumer acme, so the expected
	 * log line is deterministic.
	 */
	private static Event event(final EventType type) {
		return new Event() {
			public EventType getEventType() {
				return type;
			}

			public long getTimestamp() {
				return 42;
			}

			public User getUser() {
				return new User(new Consumer("acme"), "bob");
			}
		};
	}
}
