/*
 * An in-memory LDAP directory holds two users, bob and ann, with the same password, and the server
 * is started on top of it for each test. The server's settings come from the working directory's
 * server.properties, overridden with the module list, temporary folders, the LDAP location and an
 * HTTP port of 0. Requests log in with Basic authentication and carry the returned request-token
 * header. Executions are submitted through the local client, the ASL endpoint or a RemoteClient,
 * and their status, paging, cancel, monitor, history and real-time feed endpoints are then
 * checked.
 */
package com.qualara.ae.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExecutionListener;
import com.qualara.ae.client.meta.ExecutionResults;
import com.qualara.ae.client.meta.Progress;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.http.HttpServer;
import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The analytic REST executors against the running engine, logged in as the configured admin.
 */
class RestAnalyticTest {

	@TempDir
	java.nio.file.Path tmp;
	InMemoryDirectoryServer ldap;
	ServerMain server;
	String base;
	final HttpClient http = HttpClient.newHttpClient();

	@BeforeEach
	void start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 on the loopback address lets the directory take any free port; getListenPort
		// later reads back the one it got.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
		// Both users have the password "secret". The groups unit is created with no entries in it.
		ldap.add("dn: uid=bob,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: bob", "cn: Bob",
				"sn: B", "userPassword: secret");
		ldap.add("dn: uid=ann,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: ann", "cn: Ann",
				"sn: A", "userPassword: secret");
		ldap.startListening();
		// the start's own settings file (it names the admin), overridden below for the test's folders and directory
		Properties settings = new Properties();
		// The file is read relative to the working directory, so the test fails with an
		// IOException when run from elsewhere.
		try (java.io.InputStream in = Files.newInputStream(java.nio.file.Path.of("server.properties"))) {
			settings.load(in);
		}
		settings.setProperty("ae.modules", "servicedefs,scheduler,embeddedstore,afcomponentloader,pathservice,objectstore,"
				+ "localfilesystem,securityprovidermanager,ldapauthenticationprovider,fsprojectversioning,notification,"
				+ "fshistorystore,defaultenvselector,orchestrator,localClient,aslfunctionsprovider,iodata,"
				+ "delimitedparser,csvwriter,binningexecutionshell,http,restframework,restapi");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		settings.setProperty("ldap.url", "ldap://localhost:" + ldap.getListenPort());
		settings.setProperty("ldap.user.base", "ou=people,dc=example,dc=com");
		settings.setProperty("ldap.group.base", "ou=groups,dc=example,dc=com");
		// Port 0 lets the HTTP server take any free port; the base URL is then built from the port
		// it reports.
		settings.setProperty("http.port", "0");
		server = ServerMain.start(settings);
		base = "http://localhost:" + ServiceRegistrar.get().getService(HttpServer.class).getPort();
	}

	@AfterEach
	void stop() {
		server.stop();
		ldap.shutDown(true);
		new java.io.File("upload-temp").delete(); // made by SubmitAslExecution for uploads
	}

	HttpResponse<String> get(String path, String token) throws Exception {
		// Every test request carries the token from a login in the request-token header, and the
		// body is read as a string.
		return http.send(HttpRequest.newBuilder(URI.create(base + path)).header("request-token", token).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void statusesOfTheUsersExecutionsAndAnUnknownOne() throws Exception {
		HttpResponse<String> login = http.send(HttpRequest.newBuilder(URI.create(base + "/security/login/"))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("bob:secret".getBytes(StandardCharsets.UTF_8)))
				.build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, login.statusCode(), login.body());
		// The login body lists the user's permissions, and bob's include MANAGE.ANY.CONSUMER.
		assertTrue(login.body().contains("\"MANAGE.ANY.CONSUMER\""), login.body());
		String token = login.headers().firstValue("request-token").get();

		// The session behind the token gives the same User that the REST calls act as, so the
		// execution submitted with it shows up in this token's status listings.
		User bob = SessionManager.get().getSession(token).getUser();
		Files.write(tmp.resolve("in.txt"), "name;age\nann;31\n".getBytes(StandardCharsets.UTF_8));
		final String program = "read({\"location\": \"" + tmp.resolve("in.txt") + "\", \"parser\": \"csv\", \"delimiter\": \";\", "
				+ "\"hasHeader\": \"true\"}) -> write({\"location\": \"" + tmp.resolve("out.csv") + "\"})";
		// The run is synchronous, so it has finished by the time its execution id is returned and
		// the REST status is read.
		String id = ServiceRegistrar.get().getService(LocalClientService.class).getClient(bob, Locale.ENGLISH).getAnalyticApi()
				.submitExecution(new ExecutionInfo() {
					public String getProgram() { return program; }
					public boolean isAsynchronous() { return false; }
				}, new ExecutionListener() {
					public void onInit(String executionId) { }
					public void onProgress(Progress progress) { }
					public void onMessage(String message) { }
					public void onError(String code, String message, String explain) { }
					public void onCancel() { }
					public void onSuccess(ExecutionResults results) { }
				}).getExecutionId();

		HttpResponse<String> status = get("/analytic/execution/status/" + id, token);
		assertEquals(200, status.statusCode());
		assertTrue(status.body().startsWith("{\"status\":{\"code\":\"AEQAE0008E\""), status.body());
		assertTrue(status.body().contains("\"executionId\":\"" + id + "\""), status.body());
		// the finished run's results come back from its history record
		assertTrue(status.body().contains("\"results\":[{\"uri\":\"" + tmp.resolve("out.csv").toUri().getPath() + "\",\"name\":\"out.csv\"}"), status.body());
		HttpResponse<String> page = get("/analytic/execution/statuses?start=0&count=5", token);
		// The items-total header counts all of this user's executions; on a fresh server only the
		// one above exists.
		assertEquals("1", page.headers().firstValue("items-total").get());
		assertTrue(page.body().startsWith("[{\"status\":"), page.body());
		// a finished execution cannot be canceled any more
		assertTrue(get("/analytic/execution/cancel/" + id, token).body().contains("\"code\":\"AEQAE0002E\""));
		HttpResponse<String> unknown = get("/analytic/execution/status/nope", token);
		assertEquals(404, unknown.statusCode());
		// An unknown id gives 404 with code AEQAE0014E in the body; the monitor endpoint below
		// answers the same way.
		assertTrue(unknown.body().contains("\"code\":\"AEQAE0014E\""), unknown.body());
	}

	@Test
	void submitAslThenMonitorAndAnUnknownOne() throws Exception {
		String token = token();
		Files.write(tmp.resolve("in.txt"), "name;age\nann;31\n".getBytes(StandardCharsets.UTF_8));
		String program = "read({\"location\": \"" + tmp.resolve("in.txt") + "\", \"parser\": \"csv\", \"delimiter\": \";\", "
				+ "\"hasHeader\": \"true\"}) -> write({\"location\": \"" + tmp.resolve("out.csv") + "\"})";
		// The POST body is the ASL program text itself.
		HttpResponse<String> submit = http.send(HttpRequest.newBuilder(URI.create(base + "/analytic/asl/execution"))
				.header("request-token", token).POST(HttpRequest.BodyPublishers.ofString(program)).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, submit.statusCode(), submit.body());
		assertTrue(submit.body().contains("\"code\":\"AEQAE0012E\""), submit.body());
		// The id is cut out of the response with a regex. Because "." does not match line breaks,
		// this works only while the body is a single line.
		String id = submit.body().replaceAll(".*\"executionId\":\"([^\"]+)\".*", "$1");
		// The run goes on after the response, so the test polls up to 100 times at 100 ms, about
		// 10 seconds, for the output file.
		for (int i = 0; i < 100 && !Files.exists(tmp.resolve("out.csv")); i++)
			Thread.sleep(100);
		assertTrue(Files.exists(tmp.resolve("out.csv")));
		assertEquals(200, get("/analytic/execution/monitor/" + id, token).statusCode());
		HttpResponse<String> unknown = get("/analytic/execution/monitor/nope", token);
		assertEquals(404, unknown.statusCode());
		assertTrue(unknown.body().contains("\"code\":\"AEQAE0014E\""), unknown.body());
	}

	@Test
	void rolesOfAUserForAnAdminOnly() throws Exception {
		for (String user : new String[] {"bob", "ann"}) {
			HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(base + "/security/user/roles/bob")).header("Authorization",
					"Basic " + Base64.getEncoder().encodeToString((user + ":secret").getBytes(StandardCharsets.UTF_8))).build(),
					HttpResponse.BodyHandlers.ofString());
			// bob gets 200 with ["ADMIN"], while ann is refused with 403. The body is part of the
			// compared text only for bob.
			assertEquals(user.equals("bob") ? "200 [\"ADMIN\"]" : "403", r.statusCode() + (user.equals("bob") ? " " + r.body() : ""));
		}
	}

	@Test
	void remoteClientSubmitsListsReadsAndCancels() throws Exception {
		com.qualara.ae.client.remote.RemoteClient client = new com.qualara.ae.client.remote.RemoteClient("localhost",
				Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)), "default", "bob", "secret", Locale.ENGLISH);
		client.connect();
		com.qualara.ae.client.remote.RemoteAnalyticApi api = new com.qualara.ae.client.remote.RemoteAnalyticApi(client);
		Files.write(tmp.resolve("in.txt"), "name;age\nann;31\n".getBytes(StandardCharsets.UTF_8));
		final String program = "read({\"location\": \"" + tmp.resolve("in.txt") + "\", \"parser\": \"csv\", \"delimiter\": \";\", "
				+ "\"hasHeader\": \"true\"}) -> write({\"location\": \"" + tmp.resolve("out.csv") + "\"})";
		String id = api.submitExecution(new ExecutionInfo() {
			public String getProgram() { return program; }
			// This run is asynchronous, so the loop below polls up to about 10 seconds for the
			// status code AEQAE0008E before the other checks.
			public boolean isAsynchronous() { return true; }
		}, new ExecutionListener() {
			public void onInit(String executionId) { }
			public void onProgress(Progress progress) { }
			public void onMessage(String message) { }
			public void onError(String code, String message, String explain) { }
			public void onCancel() { }
			public void onSuccess(ExecutionResults results) { }
		}).getExecutionId();
		for (int i = 0; i < 100 && !"AEQAE0008E".equals(api.getExecutionStatus(id).getStatusCode().getCode()); i++)
			Thread.sleep(100);
		assertEquals(id, api.getExecutionStatus(id).getExecutionId());
		assertEquals("AEQAE0008E", api.getExecutionStatus(id).getStatusCode().getCode());
		// The first status in the list is this run's, the only execution on this server.
		assertEquals(id, api.getExecutionStatuses().iterator().next().getExecutionId());
		// a finished execution cannot be canceled any more
		assertThrows(com.qualara.ae.client.exception.ApiException.class, () -> api.cancelExecution(id));
		// getASLstream gives back exactly the submitted program text.
		assertEquals(program, api.getASLstream(id));
		com.qualara.ae.client.PagedResult<java.util.Collection<com.qualara.ae.client.meta.ExtendedExecutionStatus>> all =
				api.getAllExecutionStatuses(new com.qualara.ae.client.Page(0, 1), null);
		assertEquals("1 bob " + id, all.getTotal() + " " + all.getItems().iterator().next().getUser() + " "
				+ all.getItems().iterator().next().getExecutionId());
		java.util.List<String> components = new java.util.ArrayList<String>();
		api.getComponents().forEach(c -> components.add(c.getComponentId()));
		// The component list is expected to include "datawrite".
		assertTrue(components.contains("datawrite"), components.toString());
		assertTrue(api.removeHistoryItem(id));
		// Once its history item is removed, the run's ASL text can no longer be fetched and the
		// call fails with code AEQAE0016E.
		assertEquals("AEQAE0016E", assertThrows(com.qualara.ae.client.exception.ApiException.class,
				() -> api.getASLstream(id)).getLocMsg().getCode());
	}

	@Test
	void realTimeRunAnswersEachFeedsRowsThroughItsProgram() throws Exception {
		String token = token();
		Files.write(tmp.resolve("seed.csv"), "name,qty\nx,1\n".getBytes(StandardCharsets.UTF_8));
		// The program reads seed.csv with a header and bins qty into two bins, writing each bin
		// number to field b.
		String program = "read({\"location\": \"" + tmp.resolve("seed.csv") + "\", \"hasHeader\": \"true\"}) -> "
				+ "bin({\"field\": \"qty\", \"bins\": 2, \"name\": \"b\"})";
		// Submits the program and returns the execution id cut from the response. A real-time
		// submission also sends a data model XML giving the fed rows' fields, name as string and
		// qty as int. Checked exceptions are wrapped because a Function cannot throw them.
		java.util.function.Function<Boolean, String> submit = realtime -> {
			HttpRequest.Builder r = HttpRequest.newBuilder(URI.create(base + "/analytic/asl/execution")).header("request-token", token);
			if (realtime)
				r.header("realtime", "true").header("datamodel", "<DataModel><Fields count=\"2\"><Field name=\"name\" "
						+ "storage=\"string\"/><Field name=\"qty\" storage=\"int\"/></Fields></DataModel>");
			try {
				return http.send(r.POST(HttpRequest.BodyPublishers.ofString(program)).build(), HttpResponse.BodyHandlers.ofString())
						.body().replaceAll(".*\"executionId\":\"([^\"]+)\".*", "$1");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
		String id = submit.apply(true);
		// The same builder is used for both feeds, so each PUT goes to this run's feed URI with
		// the token.
		HttpRequest.Builder feed = HttpRequest.newBuilder(URI.create(base + "/analytic/execution/feeddata/" + id)).header("request-token", token);
		String first = http.send(feed.PUT(HttpRequest.BodyPublishers.ofString("[[\"ann\",3],[\"bob\",4]]")).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		// The answer holds the output data model with the new field b and the fed rows, each with
		// its bin number appended: ann 3 gets bin 1 and bob 4 gets bin 2.
		assertTrue(first.contains("name=\\\"b\\\"") && first.endsWith("\"records\":[[\"ann\",3,1],[\"bob\",4,2]]}"), first);
		String second = http.send(feed.PUT(HttpRequest.BodyPublishers.ofString("[[\"cat\",5],[\"dan\",1]]")).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		// The second feed is answered on its own with the same program: cat 5 gets bin 2 and dan 1
		// gets bin 1.
		assertTrue(second.endsWith("\"records\":[[\"cat\",5,2],[\"dan\",1,1]]}"), second);
		// a run that is not real-time takes no feed
		HttpResponse<String> refused = http.send(HttpRequest.newBuilder(URI.create(base + "/analytic/execution/feeddata/" + submit.apply(false)))
				.header("request-token", token).PUT(HttpRequest.BodyPublishers.ofString("[[\"ann\",3]]")).build(), HttpResponse.BodyHandlers.ofString());
		// Feeding a run submitted without the realtime header gives code AEQAE0009E.
		assertTrue(refused.body().contains("\"code\":\"AEQAE0009E\""), refused.body());
	}

	/** bob's request token. */
	private String token() throws Exception {
		// The status of the login response is not checked; a failed login has no request-token
		// header, and get() on the empty Optional then throws NoSuchElementException.
		return http.send(HttpRequest.newBuilder(URI.create(base + "/security/login/"))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("bob:secret".getBytes(StandardCharsets.UTF_8)))
				.build(), HttpResponse.BodyHandlers.ofString()).headers().firstValue("request-token").get();
	}
}
