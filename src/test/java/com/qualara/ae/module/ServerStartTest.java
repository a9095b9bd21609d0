/*
 * Before each test, ServerMain boots with servicedefs, scheduler, an unknown module name and
 * notification, and it is stopped after each test. The tests check three things. First, only known
 * modules load, in the listed order, and their services disappear on stop. Second, a scheduled
 * task repeats until its stop method says so. Third, a consumer that throws does not keep an event
 * from the other consumers.
 */
package com.qualara.ae.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.locking.LockManager;
import com.qualara.ae.notification.NotificationConsumer;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.notification.event.Event;
import com.qualara.ae.notification.event.EventType;
import com.qualara.ae.scheduler.ScheduledTask;
import com.qualara.ae.scheduler.TaskSchedulerProvider;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerStartTest {

	private ServerMain server;

	@BeforeEach
	void start() throws Exception {
		Properties settings = new Properties();
		// nosuchmodule sits between real modules; getModuleNames later shows it was skipped while
		// the modules around it still booted.
		settings.setProperty("ae.modules", "servicedefs,scheduler,nosuchmodule,notification");
		server = ServerMain.start(settings);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	@Test
	void bootsListedModulesInOrderAndReleasesThemOnStop() {
		assertEquals(List.of("servicedefs", "scheduler", "notification"), server.getModuleNames());
		assertNotNull(ServiceRegistrar.get().getService(LockManager.class));
		// The test stops the server here and the @AfterEach method stops it again, so stop must
		// tolerate a second call.
		server.stop();
		assertNull(ServiceRegistrar.get().getService(LockManager.class));
		assertNull(ServiceRegistrar.get().getService(TaskSchedulerProvider.class));
		assertNull(ServiceRegistrar.get().getService(NotificationProducer.class));
	}

	@Test
	void scheduledTaskRunsAgainUntilItAsksToStop() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		// The latch count of 3 matches the number of runs that stop waits for.
		final CountDownLatch done = new CountDownLatch(3);
		ServiceRegistrar.get().getService(TaskSchedulerProvider.class).schedule(new ScheduledTask() {
			public void run() {
				runs.incrementAndGet();
				done.countDown();
			}

			public boolean stop() {
				// Once three runs are counted, stop returns true and no further run is expected.
				return runs.get() >= 3;
			}

			public long getNextTrigger() {
				// The same next-trigger value of 20 is returned every time, so the task keeps
				// being rescheduled until stop returns true.
				return 20;
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// The pause gives any extra trigger time to fire, so a fourth run would show up in the
		// count.
		Thread.sleep(200);
		assertEquals(3, runs.get());
	}

	@Test
	void eventReachesEveryConsumerEvenWhenOneThrows() throws Exception {
		final List<String> received = new CopyOnWriteArrayList<String>();
		// The latch counts only "a" and "c", because "b" throws before it reaches countDown.
		final CountDownLatch delivered = new CountDownLatch(2);
		NotificationRegistrar registrar = ServiceRegistrar.get().getService(NotificationRegistrar.class);
		for (final String name : new String[] { "a", "b", "c" }) {
			registrar.registerConsumer(new NotificationConsumer() {
				public void consume(Event event) {
					if (name.equals("b")) {
						throw new IllegalStateException("consumer b fails");
					}
					received.add(name + ":" + event.getEventType());
					delivered.countDown();
				}

				public String getConsumerName() {
					return name;
				}
			});
		}
		ServiceRegistrar.get().getService(NotificationProducer.class).notify(new Event() {
			public EventType getEventType() {
				return EventType.USER_LOGIN;
			}

			public long getTimestamp() {
				return System.currentTimeMillis();
			}

			public User getUser() {
				return null;
			}
		});
		assertTrue(delivered.await(5, TimeUnit.SECONDS));
		// received is a CopyOnWriteArrayList and is read only after the latch opens, so the check
		// holds whether consumers run on the notifying thread or another one. containsAll leaves
		// the delivery order unchecked.
		assertTrue(received.containsAll(List.of("a:USER_LOGIN", "c:USER_LOGIN")));
	}
}
