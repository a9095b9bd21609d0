/*
 * Boots the component framework module through ServerMain with its binary, temp and archive paths
 * set, then drives the hosting application and its proxies against the library built under
 * target/cf. The hosting application keeps static state such as its app folder, so the tests carry
 * @Order: the first test expects that state to be unset and then initializes it from an unpacked
 * archive. Each proxy test prepares with an init info and a notification callback, executes, reads
 * results or notifications back, and closes, after which the proxy refuses further calls. The last
 * test feeds RecordDeserializer a hand-built buffer and needs no server.
 */
package com.qualara.ae.componentframework;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.componentframework.analytic.ContainerExtension;
import com.qualara.ae.componentframework.analytic.FieldType;
import com.qualara.ae.componentframework.analytic.Record;
import com.qualara.ae.componentframework.analytic.RecordDeserializer;
import com.qualara.ae.componentframework.analytic.RecordIterator;
import com.qualara.ae.componentframework.exception.ComponentFrameworkException;
import com.qualara.ae.componentframework.proxy.impl.ComponentFrameworkProxyImpl;
import com.qualara.ae.componentframework.proxy.impl.ComponentFrameworkProxyImplExtension;
import com.qualara.ae.componentframework.wrapper.impl.ComponentFrameworkHostingApplication;
import com.qualara.ae.module.ServerMain;
import com.qualara.utilities.path.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComponentFrameworkTest {

	/**
	 * Four fields whose storage types line up with ROWS and values(): int is read as Long, real as
	 * Double, string as String, and the date is carried as a Double.
	 */
	static final String DM = "<DataModel><Fields count=\"4\"><Field name=\"id\" storage=\"int\"/>"
			+ "<Field name=\"score\" storage=\"real\"/><Field name=\"name\" storage=\"string\"/>"
			+ "<Field name=\"day\" storage=\"date\"/></Fields></DataModel>";

	/**
	 * Each of the four columns is null in at least one row, and the second row has a longer
	 * non-ASCII name, so the round trips cover nulls and multi-byte strings.
	 */
	static final List<Object[]> ROWS = Arrays.asList(new Object[] { 1L, 0.5, "a", 18000.0 },
			new Object[] { 2L, null, "Zürich, a longer name than before", null }, new Object[] { null, -3.25, null, 1.0 });

	@TempDir
	File tmp;

	/**
	 * Only pathservice and componentframework are loaded. The caller owns the returned server and
	 * stops it in a finally block so that the next test can boot again.
	 */
	ServerMain start(String binPath) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "pathservice,componentframework");
		settings.setProperty("component.framework.bin.path", binPath);
		settings.setProperty("component.framework.temp.path", new File(tmp, "cftemp").getPath());
		settings.setProperty("component.framework.archive.path", new File(tmp, "cf.zip").getPath());
		return ServerMain.start(settings);
	}

	@Test
	@Order(1)
	void hostInitialisesFromTheSettingsAndRetriesAMissingLibrary() throws Exception {
		// The nolib folder does not exist, so no library can be found there.
		ServerMain server = start(new File(tmp, "nolib").getPath());
		try {
			// the missing library is logged, the boot goes on and the host stays uninitialized
			assertEquals(Arrays.asList("pathservice", "componentframework"), server.getModuleNames());
			// The library path is the binary path with linux/lib_64 appended, made absolute, and
			// it is set even though the library is missing.
			assertEquals(new File(tmp, "nolib/linux/lib_64").getAbsolutePath(), System.getProperty("config.lib.path"));
			assertNull(ComponentFrameworkHostingApplication.getAppFolder());
		} finally {
			server.stop();
		}
		// the lazy initialize() unpacks the archive into the binaries folder, then loads the library from there
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tmp, "cf.zip")))) {
			zip.putNextEntry(new ZipEntry("linux/lib_64/libcfwrapper.so"));
			Files.copy(new File("target/cf/linux/lib_64/libcfwrapper.so").toPath(), zip);
		}
		// A fresh, empty binary root, so the library can reach it only from the archive.
		server = start(new File(tmp, "root").getPath());
		try {
			ComponentFrameworkHostingApplication.initialize();
			assertTrue(new File(tmp, "root/linux/lib_64/libcfwrapper.so").isFile());
			// The app folder sits beside lib_64, as linux/app_64 under the same root.
			assertEquals(new File(tmp, "root/linux/app_64").getAbsolutePath(), ComponentFrameworkHostingApplication.getAppFolder());
			assertEquals(new File(tmp, "cftemp").getAbsolutePath(), ComponentFrameworkHostingApplication.getTempFolder());
			assertTrue(new File(tmp, "cftemp").isDirectory());
		} finally {
			server.stop();
		}
	}

	@Test
	@Order(2)
	void batchRunReturnsTheInputRecords() throws Exception {
		ServerMain server = start("target/cf");
		try {
			// The extension init info takes an input iterator, so the engine reads ROWS itself
			// during execute.
			InitInfoExtension info = new InitInfoExtension(new Path(tmp.getPath()), "e1", "<Execution/>");
			info.setInputDataModel(DM);
			info.setInputRecordIterator(new Rows(ROWS));
			Callback callback = new Callback();
			ComponentFrameworkProxyImplExtension proxy = new ComponentFrameworkProxyImplExtension();
			proxy.prepare(info, callback, null);
			proxy.execute(false);
			// Exactly one data model is notified, and it equals the input model because the run
			// passes the records through.
			assertEquals(Arrays.asList(DM), callback.dataModels);
			RecordIterator out = proxy.getOutputRecordIterator();
			List<Object[]> read = new ArrayList<Object[]>();
			while (out.hasNext()) {
				read.add(values(out.next()));
			}
			assertEquals(ROWS.size(), read.size());
			for (int i = 0; i < ROWS.size(); i++) {
				assertArrayEquals(ROWS.get(i), read.get(i));
			}
			// An exhausted output iterator throws NoSuchElementException instead of returning
			// null.
			assertThrows(NoSuchElementException.class, out::next);
			proxy.close();
			// close ends the session, so afterwards even fetching the iterator throws.
			assertThrows(ComponentFrameworkException.class, proxy::getOutputRecordIterator);
		} finally {
			server.stop();
		}
	}

	@Test
	@Order(3)
	void scoringGivesOneOutputPerRecord() throws Exception {
		ServerMain server = start("target/cf");
		try {
			// There is no iterator here: records are handed to score() instead, and model
			// capabilities support is switched on for this run.
			InitInfo info = new InitInfo(new Path(tmp.getPath()), "e2", "<Execution/>");
			info.setInputDataModel(DM);
			info.setModelCapabilitiesSupport(true);
			ComponentFrameworkProxyImpl proxy = new ComponentFrameworkProxyImpl();
			proxy.prepare(info, new Callback(), null);
			assertEquals(DM, proxy.getOuputDataModel());
			List<Object[]> scored = new ArrayList<Object[]>();
			// Each input record reaches the lambda once, so three rows give three outputs. The
			// lambda returns the boolean from List.add.
			proxy.score(new Rows(ROWS), r -> scored.add(values(r)));
			assertEquals(ROWS.size(), scored.size());
			// The second row, with its nulls, comes back field for field.
			assertArrayEquals(ROWS.get(1), scored.get(1));
			proxy.execute();
			// Once execute() has run, a further score() is refused with
			// ComponentFrameworkException.
			assertThrows(ComponentFrameworkException.class, () -> proxy.score(new Rows(ROWS), r -> true));
		} finally {
			server.stop();
		}
	}

	@Test
	@Order(4)
	void progressAndContainersAreRelayed() throws Exception {
		ServerMain server = start("target/cf");
		try {
			File in = new File(tmp, "in.txt");
			Files.write(in.toPath(), "file data".getBytes("UTF-8"));
			InitInfoExtension info = new InitInfoExtension(new Path(tmp.getPath()), "e3", "<Execution/>");
			// One input comes as a file path and one as bytes. The outputs are declared with null
			// contents, and the casts pick the byte and path constructors, which a bare null would
			// leave ambiguous.
			info.getInputContainers().add(new ContainerExtension("in1", in.getPath()));
			info.getInputContainers().add(new ContainerExtension("in2", "stream data".getBytes("UTF-8")));
			info.getOutputContainers().add(new ContainerExtension("out1", (byte[]) null));
			info.getOutputContainers().add(new ContainerExtension("out2", (String) null));
			Callback callback = new Callback();
			ComponentFrameworkProxyImplExtension proxy = new ComponentFrameworkProxyImplExtension();
			proxy.prepare(info, callback, null);
			proxy.execute(false);
			// One event is sent at the start and one at the end, which matches the status of 100
			// read next.
			assertEquals(Arrays.asList("0% started", "100% finished"), callback.progress);
			assertEquals(100, proxy.getStatus().getProgress());
			// Each output container arrives with the content of its matching input: out1 gets the
			// file's content and out2 gets the bytes.
			assertEquals(Arrays.asList("out1=file data", "out2=stream data"), callback.containers);
			proxy.close();
			assertThrows(ComponentFrameworkException.class, proxy::getStatus);
		} finally {
			server.stop();
		}
	}

	@Test
	void unknownTypeCodeSkipsItsValue() {
		// Two fields of one type byte plus eight value bytes each, then eight zero bytes: 2 * 9 +
		// 8 = 26.
		ByteBuffer buf = ByteBuffer.allocateDirect(9 * 2 + 8);
		buf.put((byte) 9).putLong(7).put((byte) 2).putLong(42).putLong(0);
		RecordDeserializer deserializer = new RecordDeserializer(buf, new FieldType[] { FieldType.LONG, FieldType.LONG });
		deserializer.drain();
		// Type code 9 is not known, so its eight bytes are skipped and field 0 stays null. The
		// reader stays aligned and reads code 2 with the value 42 for field 1.
		assertNull(deserializer.getRecord().getLongValue(0));
		assertEquals(42L, deserializer.getRecord().getLongValue(1));
	}

	/**
	 * Reads the four positions with the getters that match DM, reading the date as a Double.
	 */
	static Object[] values(Record r) {
		return new Object[] { r.getLongValue(0), r.getDoubleValue(1), r.getStringValue(2), r.getDoubleValue(3) };
	}

	/**
	 * An in-memory RecordIterator over a list of rows. Each record is a view on its row array, and
	 * the typed getters cast, so a mismatched type throws ClassCastException. rewind() starts
	 * again from the first row.
	 */
	static class Rows implements RecordIterator {
		final List<Object[]> rows;
		int next = 0;

		Rows(List<Object[]> rows) {
			this.rows = rows;
		}

		public boolean hasNext() {
			return next < rows.size();
		}

		public Record next() {
			// There is no end check: past the last row List.get throws IndexOutOfBoundsException,
			// so callers must ask hasNext() first.
			final Object[] v = rows.get(next++);
			return new Record() {
				public Double getDoubleValue(int p) {
					return (Double) v[p];
				}

				public Long getLongValue(int p) {
					return (Long) v[p];
				}

				public String getStringValue(int p) {
					return (String) v[p];
				}

				public String asString(int p) {
					return v[p] == null ? null : v[p].toString();
				}

				public int getFieldsNumber() {
					return v.length;
				}
			};
		}

		public void rewind() {
			next = 0;
		}
	}

	/**
	 * Records each progress event, container and data model as a string for the assertions. The
	 * other callbacks do nothing and return 0.
	 */
	static class Callback implements NotificationCallback {
		final List<String> progress = new ArrayList<String>();
		final List<String> containers = new ArrayList<String>();
		final List<String> dataModels = new ArrayList<String>();

		public void interactiveNotify(String msg) {
		}

		public void notifyProgress(ComponentFrameworkEvent event) {
			progress.add(event.toString());
		}

		public void notifyContainer(String id, String path) {
			try {
				// A read failure is rethrown unchecked so that it fails the test instead of being
				// lost.
				containers.add(id + "=" + new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public void notifyContainer(String id, byte[] bytes) {
			containers.add(id + "=" + new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
		}

		public int invokeJob(ExecDistributedPlanSetting setting) {
			return 0;
		}

		public void notifyDataModel(String dm) {
			dataModels.add(dm);
		}

		public int getProgress() {
			return 0;
		}
	}
}
