/*
 * Exercises the local client API against a real server. Each test starts a fresh server in start()
 * and stops it in stop(), working as user u1 of consumer c1, whose files live under root/c1. The
 * tests submit, monitor, cancel and forget executions, and check the concurrent-job quota counted
 * by ConsumerQuotaInfoStore. They also write and read zip containers through the client, the
 * embedded API and ContainerReader, read file ranges and export folders with FileHelpers, and
 * check login and version answers. Listener records callbacks as short strings so each test can
 * assert on their order.
 */
package com.qualara.ae.client.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.client.AnalyticApi;
import com.qualara.ae.client.ApiStub;
import com.qualara.ae.client.ContainerApi;
import com.qualara.ae.client.ContainerApi.ContainerType;
import com.qualara.ae.client.Page;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.ContainerContent;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExecutionResult;
import com.qualara.ae.client.meta.ExecutionResults;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.client.meta.OnReleaseExtendedExecutionListener;
import com.qualara.ae.client.meta.Progress;
import com.qualara.ae.client.meta.VersionInfo;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.embedded.api.EmbeddedAnalyticApi;
import com.qualara.ae.embedded.api.EmbeddedContainerApi;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.localclient.FileHelpers;
import com.qualara.ae.client.meta.FileContent;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.client.local.quota.consumer.ConsumerQuotaInfoStore;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.QuotaType;
import com.qualara.ae.security.Quotas;
import com.qualara.ae.security.User;
import com.qualara.ae.security.provider.manager.SecurityProviderManagerModule;
import com.qualara.ae.sharedobjectmodel.containers.ContainerReader;
import com.qualara.analyticframework.api.container.ContainerLocality;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalClientTest {

	@TempDir
	java.nio.file.Path tmp;

	private ServerMain server;
	private final User user = new User(new Consumer("c1"), "u1")
			.withPermissions(Permissions.of(PermissionsDef.DEFAULT_USER_PERMISSIONS));
	private ApiStub client;
	/**
	 * The consumer's own folder under the root; the container and file tests place their files
	 * here.
	 */
	private java.nio.file.Path home;

	@BeforeEach
	void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,embeddedstore,afcomponentloader,pathservice,objectstore,"
				+ "localfilesystem,securityprovidermanager,ldapauthenticationprovider,fsprojectversioning,notification,"
				+ "fshistorystore,defaultenvselector,orchestrator,datacompressor,localClient,aslfunctionsprovider,iodata,"
				+ "delimitedparser,csvwriter");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		// Every test gets its own server and its own temporary root, so no state carries over
		// between tests.
		server = ServerMain.start(settings);
		client = ServiceRegistrar.get().getService(LocalClientService.class).getClient(user, Locale.ENGLISH);
		// Built from root.folder.path plus the consumer name c1.
		home = tmp.resolve("root").resolve("c1");
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/** Records what an execution reports. */
	static class Listener implements OnReleaseExtendedExecutionListener {
		/**
		 * Set by onInit; the cancel and monitor steps look executions up by this id.
		 */
		String id;
		/**
		 * The cancel test polls this list while callbacks add to it, so it uses a copy-on-write
		 * list.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();
		/**
		 * Filled only in onSuccess, one entry per result in the order the results iterate.
		 */
		final List<String> locations = new ArrayList<String>();

		public void onInit(String executionId) { id = executionId; events.add("init"); }
		public void onProgress(Progress progress) { }
		public void onMessage(String message) { }
		public void onMessageExtended(String code, String message) { }
		public void onError(String code, String message, String explain) { events.add("error " + code); }
		public void onCancel() { events.add("cancel"); }
		public void onRelease() { events.add("release"); }
		public void onSuccess(ExecutionResults results) {
			events.add("success");
			for (ExecutionResult r : results) {
				locations.add(r.getLocation());
			}
		}
	}

	/**
	 * Only the program and the synchronous flag are set; every other ExecutionInfo method keeps
	 * its default.
	 */
	private ExecutionInfo asl(final String program) {
		return new ExecutionInfo() {
			public String getProgram() { return program; }
			public boolean isAsynchronous() { return false; }
		};
	}

	/**
	 * Rewrites in.txt with a header and two semicolon-separated rows on every call, then returns a
	 * program that copies it to out.csv.
	 */
	private String copyProgram() throws Exception {
		Files.write(tmp.resolve("in.txt"), "name;age\nann;31\nbob;42\n".getBytes(StandardCharsets.UTF_8));
		return "read({\"location\": \"" + tmp.resolve("in.txt") + "\", \"parser\": \"csv\", \"delimiter\": \";\", "
				+ "\"hasHeader\": \"true\"}) -> write({\"location\": \"" + tmp.resolve("out.csv") + "\"})";
	}

	/** Submits; a failure thrown rather than reported is recorded as the listener's error. */
	private void submit(AnalyticApi api, String program, Listener listener) {
		// The quota test uses this because a refusal may either reach onError or be thrown, and
		// both end up as the same event string.
		try {
			api.submitExecution(asl(program), listener);
		} catch (LocException e) {
			listener.events.add("error " + e.getLocMsg().getCode());
		}
	}

	/**
	 * Fails the test if r throws nothing or throws anything other than a LocException; otherwise
	 * returns the message code.
	 */
	private static String code(Runnable r) {
		return assertThrows(LocException.class, r::run).getLocMsg().getCode();
	}

	@Test
	void submitFollowAndForgetAnExecution() throws Exception {
		AnalyticApi api = client.getAnalyticApi();
		Listener listener = new Listener();
		String program = copyProgram();
		// A synchronous run reports init, success and release in that order before the call
		// returns.
		ExecutionStatus status = api.submitExecution(asl(program), listener);
		assertEquals(List.of("init", "success", "release"), listener.events);
		// The expected location is the URI path of out.csv with any trailing slash removed,
		// compared with the reported location normalised through Path.
		assertEquals(List.of(tmp.resolve("out.csv").toUri().getPath().replaceAll("/$", "")),
				List.of(new Path(listener.locations.get(0)).asString()));
		assertEquals(listener.id, status.getExecutionId());
		assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), api.getExecutionStatus(listener.id).getStatusCode().getCode());

		// A second run puts two executions in the history: the total counts both, while the page
		// built from 1 and 5 holds one item.
		api.submitExecution(asl(program), new Listener());
		assertEquals(1, api.getExecutionStatuses(new Page(1, 5)).getItems().size());
		assertEquals(2, api.getExecutionStatuses(new Page(1, 5)).getTotal());

		Listener late = new Listener();
		// Monitoring a finished execution replays init and success but not release.
		api.monitorExecution(listener.id, late);
		assertEquals(List.of("init", "success"), late.events);
		assertEquals(program, api.getASLstream(listener.id));
		// Removing a known id returns true.
		assertTrue(api.removeHistoryItem(listener.id));
		assertEquals(ApplicationCode.ANALYTIC_EXECUTION_UNKNOWN.getCode(), code(() -> api.getExecutionStatus("nope")));
		// A null first argument with an unknown consumer name is refused with
		// SECURITY_CONSUMER_INVALID_NAME.
		assertEquals(ApplicationCode.SECURITY_CONSUMER_INVALID_NAME.getCode(), code(() -> api.getAllExecutionStatuses(null, "nobody")));

		// the embedded API runs the same way
		Listener embedded = new Listener();
		// The embedded API is constructed directly from the user and locale, without going through
		// the client stub.
		new EmbeddedAnalyticApi(user, Locale.ENGLISH).submitExecution(asl(program), embedded);
		assertEquals(List.of("init", "success", "release"), embedded.events);
	}

	@Test
	void concurrentJobsQuotaRefusesAndFrees() throws Exception {
		// The finally resets the quota to 0 even when a check fails.
		setMaxJobs(1L);
		try {
			quotaRefusesAndFrees();
		} finally {
			setMaxJobs(0L);
		}
	}

	private void setMaxJobs(long max) {
		// The quota map holds only MAX_CONCURRENT_JOBS. The lambda returns null because the
		// transaction runs a function that yields a result.
		ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(user.getConsumer()).getTransaction()
				.run(store -> { store.getConsumersStore().updateConsumerQuotas("c1",
						new Quotas(Collections.singletonMap(QuotaType.MAX_CONCURRENT_JOBS, max))); return null; });
	}

	private void quotaRefusesAndFrees() throws Exception {
		AnalyticApi api = client.getAnalyticApi();
		ConsumerQuotaInfoStore jobs = ConsumerQuotaInfoStore.getInstance();
		// With a maximum of 1, this fake job fills the only slot, so the next submission must be
		// refused.
		jobs.addJob(user.getConsumer(), "running");
		Listener refused = new Listener();
		submit(api, copyProgram(), refused);
		assertTrue(refused.events.contains("error " + ApplicationCode.CONSUMER_CONCURRENT_JOBS_QUOTA_EXCEEDED.getCode()), refused.events.toString());
		// Dropping the fake job frees the slot. The following synchronous run must succeed and
		// leave the count at 0 once it has completed.
		jobs.deleteJob(user.getConsumer(), "running");

		api.submitExecution(asl(copyProgram()), new Listener());
		assertEquals(0, jobs.getJobsCount(user.getConsumer()));
		Listener failed = new Listener();
		// A program reading a file that does not exist fails, and even a failed run must not stay
		// counted.
		submit(api, "read({\"location\": \"" + tmp.resolve("none.txt") + "\", \"parser\": \"csv\"}) -> write({\"location\": \"" + tmp.resolve("none.csv") + "\"})", failed);
		assertTrue(failed.events.toString().contains("error"), failed.events.toString());
		assertEquals(0, jobs.getJobsCount(user.getConsumer()));
	}

	@Test
	void cancelARunningExecution() throws Exception {
		StringBuilder rows = new StringBuilder("name;age\n");
		// 600000 rows make the copy long enough to be cancelled while it is still running.
		for (int i = 0; i < 600000; i++) {
			rows.append("name").append(i).append(';').append(i).append('\n');
		}
		Files.write(tmp.resolve("big.txt"), rows.toString().getBytes(StandardCharsets.UTF_8));
		AnalyticApi api = client.getAnalyticApi();
		Listener listener = new Listener();
		// Unlike asl(...), this ExecutionInfo does not override isAsynchronous, and the loops
		// below wait on the run instead of assuming it has finished.
		api.submitExecution(new ExecutionInfo() {
			public String getProgram() {
				return "read({\"location\": \"" + tmp.resolve("big.txt") + "\", \"parser\": \"csv\", \"delimiter\": \";\", "
						+ "\"hasHeader\": \"true\"}) -> write({\"location\": \"" + tmp.resolve("big.csv") + "\"})";
			}
		}, listener);
		// cancel once the engine has started it (and the quota proxy counted it)
		for (int i = 0; i < 1000 && ConsumerQuotaInfoStore.getInstance().getJobsCount(user.getConsumer()) == 0; i++) {
			Thread.sleep(10);
		}
		// The wait above allows up to 1000 sleeps of 10 ms, about ten seconds, for the job to be
		// counted before the cancel is sent.
		api.cancelExecution(listener.id);
		// Waits up to 300 × 100 ms, about 30 seconds, for the cancel callback.
		for (int i = 0; i < 300 && !listener.events.contains("cancel"); i++) {
			Thread.sleep(100);
		}
		assertTrue(listener.events.contains("cancel"), listener.events.toString());
		assertEquals(ApplicationCode.ANALYTIC_EXECUTION_CANCELED.getCode(), api.getExecutionStatus(listener.id).getStatusCode().getCode());
		// the quota proxy forgets the job once the listener has been told
		for (int i = 0; i < 50 && ConsumerQuotaInfoStore.getInstance().getJobsCount(user.getConsumer()) > 0; i++) {
			// Allows up to 50 × 100 ms, about five seconds, for the count to drop back to 0.
			Thread.sleep(100);
		}
		assertEquals(0, ConsumerQuotaInfoStore.getInstance().getJobsCount(user.getConsumer()));
		// A null execution id is refused as ANALYTIC_EXECUTION_UNKNOWN.
		assertEquals(ApplicationCode.ANALYTIC_EXECUTION_UNKNOWN.getCode(), code(() -> api.cancelExecution(null)));
	}

	@Test
	void containersAreWrittenReopenedAndReadByComponents() throws Exception {
		ContainerApi containers = client.getContainerApi();
		// The container file is written into home, so the folder must exist first.
		Files.createDirectories(home);
		// A file-scheme Path holding the absolute location under home.
		Path box = new Path("file", home.resolve("box.con").toString());
		containers.createContainer(box, ContainerType.zip, Map.of("owner", "u1"));
		containers.openContainer(box);
		containers.putContainerItemContent(box, "a", "text/plain", IOUtils.stringToInputStream("alpha"));
		containers.putContainerItemContent(box, "b", "text/plain", IOUtils.stringToInputStream("beta"));
		// With false, the owner attribute given at creation stays alongside k, as the check below
		// shows.
		containers.putContainerAttributes(box, Map.of("k", "v"), false);
		containers.closeContainer(box);

		// Keys, content, MIME type and attributes are all read back after the container has been
		// closed.
		assertEquals(Set.of("a", "b"), new HashSet<String>(containers.getContainerKeys(box)));
		ContainerContent b = containers.getContainerItemContent(box, "b");
		assertEquals("beta", IOUtils.stringify(b.getInputStream()));
		assertEquals("text/plain", b.getMimeType());
		assertEquals(Map.of("owner", "u1", "k", "v"), containers.getContainerAttributes(box));
		// Creating the same container a second time is refused with
		// FILESYSTEM_FILE_ALREADY_EXISTS.
		assertEquals(ApplicationCode.FILESYSTEM_FILE_ALREADY_EXISTS.getCode(),
				code(() -> containers.createContainer(box, ContainerType.zip)));

		// the embedded API keeps the zip open between puts and writes it back on close
		Path kept = new Path("file", home.resolve("kept.con").toString());
		EmbeddedContainerApi embedded = new EmbeddedContainerApi(user);
		embedded.createContainer(kept, ContainerType.zip);
		embedded.openContainer(kept);
		embedded.putContainerItemContent(kept, "x", "text/plain", IOUtils.stringToInputStream("ex"));
		embedded.putContainerItemContent(kept, "y", "text/plain", IOUtils.stringToInputStream("why"));
		embedded.closeContainer(kept);
		// Reopening and adding z must keep x and y, which is why the key count is 3.
		embedded.openContainer(kept);
		embedded.putContainerItemContent(kept, "z", "text/plain", IOUtils.stringToInputStream("zed"));
		embedded.closeContainer(kept);
		assertEquals("why", IOUtils.stringify(containers.getContainerItemContent(kept, "y").getInputStream()));
		assertEquals(3, containers.getContainerKeyCount(kept));

		// Names the box container input1 so that ContainerReader can label the channel it builds.
		ContainerLocality input = new ContainerLocality() {
			public String getLocation() { return box.asUri(); }
			public String getName() { return "input1"; }
		};
		// One locality yields one container, taken as the first from the iterator.
		ReadableContainer read = ServiceRegistrar.get().getService(ContainerReader.class)
				.makeContainerChannel(user, Locale.ENGLISH, List.of(input)).getContainerIterator().next();
		read.open();
		assertEquals("input1", read.getName());
		// The given name is also written into the metadata attribute aeName.
		assertEquals("input1", read.getMetaData().getAttribute("aeName"));
		assertEquals("alpha", IOUtils.stringify(read.getEntry("a").getData()));
		read.close();
	}

	@Test
	void fileRangesAndFolderExport() throws Exception {
		FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
		Files.createDirectories(home.resolve("data/sub"));
		// The .internal folder and its JSON file are left out of the zip export, as the final
		// entry set shows.
		Files.createDirectories(home.resolve("data/.internal"));
		Files.write(home.resolve("data/f.txt"), "0123456789".getBytes(StandardCharsets.UTF_8));
		Files.write(home.resolve("data/sub/g.csv"), "x".getBytes(StandardCharsets.UTF_8));
		Files.write(home.resolve("data/.internal/f-1.json"), "{}".getBytes(StandardCharsets.UTF_8));
		Path file = new Path(home.resolve("data/f.txt").toString());

		// Offset 2 and length 3 of "0123456789" give "234". The size is 3, while the total size
		// remains the file's 10 bytes.
		FileContent range = FileHelpers.getFileContent(file, 2, 3, fs);
		assertEquals("234", IOUtils.stringify(range.getInputStream()));
		assertEquals(3, range.getSize());
		assertEquals(10, range.getTotalSize());
		assertEquals("text/plain", range.getMimeType());
		// Offset 10 on a 10-byte file is refused with FILESYSTEM_INVALID_OFFSETS. The IOException
		// is wrapped because a Runnable cannot throw checked exceptions.
		assertEquals(ApplicationCode.FILESYSTEM_INVALID_OFFSETS.getCode(), code(() -> {
			try { FileHelpers.getFileContent(file, 10, 1, fs); } catch (java.io.IOException e) { throw new RuntimeException(e); }
		}));

		try (OutputStream gz = new GZIPOutputStream(Files.newOutputStream(home.resolve("data/sub/z.txt.gz")))) {
			gz.write("0123456789".getBytes(StandardCharsets.UTF_8));
		}
		Path zipped = new Path(home.resolve("data/sub/z.txt.gz").toString());
		// Offset 5 and length 3 apply to the decompressed text, so "0123456789" yields "567".
		assertEquals("567", IOUtils.stringify(FileHelpers.getCompressedFileInputStream(user, zipped, "gzip", 5, 3)));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Entries are named under the prefix data, and files in sub are included. The set
			// compared below holds only files, with no folder entries.
			FileHelpers.addFolderToZip("data", new Path(home.resolve("data").toString()), zip, fs);
		}
		Set<String> entries = new HashSet<String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				entries.add(e.getName());
			}
		}
		assertEquals(Set.of("data/f.txt", "data/sub/g.csv", "data/sub/z.txt.gz"), entries);
	}

	@Test
	void loginLogoutAndVersions() {
		// The login answer includes the EXECUTE permission name.
		assertTrue(client.login().contains(PermissionsDef.EXECUTE.getName()));
		client.logout();
		// The expected server version is read from the SecurityProviderManagerModule descriptor.
		String version = new SecurityProviderManagerModule().getModuleDescriptor().getVersion();
		assertEquals(version, client.getServerVersion().getFullVersion());
		assertEquals(0, client.getClientVersion().compareVersion(client.getServerVersion()));
		// compareVersion returns null for "1.x" against "1.2", not a number.
		assertEquals(null, new VersionInfo("1.x").compareVersion(new VersionInfo("1.2")));
		// The local client refuses quiesce with ANALYTIC_CANNOT_QUIECSE_SERVER.
		assertEquals(ApplicationCode.ANALYTIC_CANNOT_QUIECSE_SERVER.getCode(), code(() -> client.getServerManagementApi().quiesce("s1")));
	}
}
