/*
 * Starts the local file system, notification and fshistorystore modules over a temp root with a
 * per-user history limit of one, and exercises the HistoryStore service. The test writes a record
 * and a side entry, reads both back, lists ids, removes the record, and checks the error codes for
 * missing or escaping ids. Records are built from anonymous History and ExecutionInfo objects.
 * age() back-dates an entry on disk so the trimming test controls which entries look older. A
 * fresh server is started before each test and stopped after it.
 */
package com.qualara.ae.historystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.history.History;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HistoryStoreTest {

	@TempDir
	java.nio.file.Path tmp;

	private ServerMain server;
	private HistoryStore store;
	private final User user = new User(new Consumer("c1"), "u1");

	@BeforeEach
	void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "localfilesystem,notification,fshistorystore");
		settings.setProperty("root.folder.path", tmp.toString());
		// With a limit of one, the trimming test expects only the newest ended execution to remain
		// next to a still-running one.
		settings.setProperty("user.history.size", "1");
		server = ServerMain.start(settings);
		store = ServiceRegistrar.get().getService(HistoryStore.class);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * The trimming test uses an end time of 0 for an execution still running; a non-null error id
	 * also switches on a fixed message containing quotes, which has to survive being stored and
	 * read back.
	 */
	private static History history(final String id, final long end, final String error) {
		final ExecutionInfo info = new ExecutionInfo() {
			{
				executionId = id;
				description = "run " + id;
			}
		};
		return new History() {
			public ExecutionInfo getExecutionInfo() { return info; }
			public long getStartTime() { return System.currentTimeMillis(); }
			public long getEndTime() { return end; }
			public String getErrorMessage() { return error == null ? null : "failed: \"x\""; }
			public String getErrorId() { return error; }
			public String getSubCode() { return null; }
			public boolean isCanceled() { return false; }
			public String explain() { return null; }
		};
	}

	/**
	 * Sets the modification time of the entry under .history/consumer/user/id to ms milliseconds
	 * in the past, so that entry looks that much older.
	 */
	private void age(String id, long ms) {
		new File(tmp.toFile(), ".history/c1/u1/" + id).setLastModified(System.currentTimeMillis() - ms);
	}

	@Test
	void historyIsWrittenListedReadAndRemoved() {
		store.writeHistory(user, history("e1", 5L, "AEQAE0010E"));
		store.writeHistoryEntry(user, "e1", ".asl", IOUtils.stringToInputStream("x = 1"));
		History h = store.getHistory(user, "e1");
		assertEquals("run e1", h.getExecutionInfo().getDescription());
		assertEquals("failed: \"x\"", h.getErrorMessage());
		assertEquals(5L, h.getEndTime());
		assertEquals("x = 1", IOUtils.stringify(store.getHistoryEntry(user, "e1", ".asl")));
		// Reading an entry suffix that was never written gives null rather than an exception.
		assertNull(store.getHistoryEntry(user, "e1", ".dmp"));
		assertEquals(Set.of("e1"), new TreeSet<String>(store.getHistoryExecutionIds(user)));

		assertTrue(store.removeHistoryItem(user, "e1"));
		assertTrue(store.getHistoryExecutionIds(user).isEmpty());
		// Once the record is removed, reading it reports ANALYTIC_EXECUTION_UNKNOWN, while a
		// second removal reports ANALYTIC_HISTORY_NOT_FOUND.
		assertEquals(ApplicationCode.ANALYTIC_EXECUTION_UNKNOWN,
				assertThrows(LocException.class, () -> store.getHistory(user, "e1")).getLocMsg().getMsgId());
		assertEquals(ApplicationCode.ANALYTIC_HISTORY_NOT_FOUND,
				assertThrows(LocException.class, () -> store.removeHistoryItem(user, "e1")).getLocMsg().getMsgId());
		// An id that climbs into another user's folder is refused with ANALYTIC_HISTORY_NOT_FOUND.
		assertEquals(ApplicationCode.ANALYTIC_HISTORY_NOT_FOUND,
				assertThrows(LocException.class, () -> store.getHistory(user, "../u2/e1")).getLocMsg().getMsgId());
	}

	@Test
	void oldEndedExecutionsAreTrimmedPastTheLimit() throws Exception {
		// "running" has end time 0 and is aged 20 s, "ended" 10 s, so running is the oldest, yet
		// only ended is expected to go: an execution with end time 0 is kept whatever its age.
		store.writeHistory(user, history("running", 0L, null));
		age("running", 20000);
		store.writeHistory(user, history("ended", 5L, null));
		age("ended", 10000);
		store.writeHistory(user, history("newest", 5L, null));
		// Trimming is not awaited by writeHistory, so the ids are polled every 20 ms for up to 5 s
		// until at most two remain.
		long until = System.currentTimeMillis() + 5000;
		while (store.getHistoryExecutionIds(user).size() > 2 && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		assertEquals(Set.of("newest", "running"), new TreeSet<String>(store.getHistoryExecutionIds(user)));
	}
}
