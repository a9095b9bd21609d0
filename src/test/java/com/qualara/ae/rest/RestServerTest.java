/*
 * Starts one server for all the tests in the class. An in-memory LDAP directory holding user bob
 * listens on a free loopback port, and ServerMain runs the security, HTTP and REST modules against
 * it on an HTTP port that the system also chooses. The tests share the static server, base URL and
 * client. They drive the server over raw HTTP through send and login, and they read
 * SessionManager, CometService and the registrar to check state on the server side.
 */
package com.qualara.ae.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.remote.Get;
import com.qualara.ae.client.remote.RemoteClient;
import com.qualara.ae.client.remote.RemoteHelpers;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.http.HttpServer;
import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.rest.comet.CometMessage;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The REST layer from the start: HTTP on a free localhost port, users in an in-memory directory.
 */
public class RestServerTest {

	static InMemoryDirectoryServer ldap;
	static ServerMain server;
	/**
	 * Set in start from the port the HTTP service actually bound, because http.port 0 lets the
	 * system pick it.
	 */
	static String base;
	static final HttpClient http = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the directory take any free port, and getListenPort later supplies the real
		// one for ldap.url.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		// Entries go in parent first: the domain, then the people and groups units, then bob under
		// people, whose userPassword is the one the login tests send.
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
		ldap.add("dn: uid=bob,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: bob", "cn: Bob",
				"sn: B", "userPassword: secret");
		ldap.startListening();
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "scheduler,securityprovidermanager,ldapauthenticationprovider,http,restframework,restapi");
		settings.setProperty("ldap.url", "ldap://localhost:" + ldap.getListenPort());
		settings.setProperty("ldap.user.base", "ou=people,dc=example,dc=com");
		settings.setProperty("ldap.group.base", "ou=groups,dc=example,dc=com");
		settings.setProperty("http.port", "0");
		// The session timeout is kept small, because anIdleSessionExpires waits at most 20 seconds
		// for the session to drop.
		settings.setProperty("session.timeout", "1");
		settings.setProperty("comet.timeout", "300");
		server = ServerMain.start(settings);
		base = "http://localhost:" + ServiceRegistrar.get().getService(HttpServer.class).getPort();
	}

	@AfterAll
	static void stop() {
		// The server stops before the directory it authenticates against.
		server.stop();
		ldap.shutDown(true);
	}

	/**
	 * headers holds name and value pairs in turn, so its length must be even; every request goes
	 * out with an empty body, the comet POSTs included.
	 */
	static HttpResponse<String> send(String method, String path, String... headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path))
				.method(method, HttpRequest.BodyPublishers.noBody());
		for (int i = 0; i < headers.length; i += 2) {
			b.header(headers[i], headers[i + 1]);
		}
		return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	static String basic(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	static String login() throws Exception {
		// Basic credentials open a new session whose token comes back in the request-token header;
		// internalflag is sent so that this user's login is not refused with 403.
		HttpResponse<String> r = send("GET", "/security/login/", "Authorization", basic("bob", "secret"), "internalflag", "1");
		assertEquals(200, r.statusCode(), r.body());
		return r.headers().firstValue("request-token").get();
	}

	@Test
	void loginKeepsTheSessionByItsTokenUntilLogout() throws Exception {
		// No credentials gives 401, and a wrong password gives 403 with message id AEQAE0058E in
		// the body.
		assertEquals(401, send("GET", "/security/login/").statusCode());
		HttpResponse<String> refused = send("GET", "/security/login/", "Authorization", basic("bob", "wrong"));
		assertEquals(403, refused.statusCode());
		assertTrue(refused.body().contains("AEQAE0058E"), refused.body());

		String token = login();
		// without internalflag and without MANAGE.ANY.CONSUMER the login answers 403
		assertEquals(403, send("GET", "/security/login/", "request-token", token).statusCode());
		// The token is also read from a request-token cookie; logging in again on a live session
		// answers 200 with an empty JSON array and no new token header.
		HttpResponse<String> again = send("GET", "/security/login/", "Cookie", "request-token=" + token, "internalflag", "1");
		assertEquals(200, again.statusCode());
		assertEquals("[]", again.body());
		assertTrue(again.headers().firstValue("request-token").isEmpty());

		// After logout the token no longer resolves, so the same login request gets 401 as if it
		// carried no credentials.
		assertEquals(200, send("GET", "/security/logout", "request-token", token).statusCode());
		assertNull(SessionManager.get().getSession(token));
		assertEquals(401, send("GET", "/security/login/", "request-token", token).statusCode());
		// A fresh, valid session still gets 404 for an unknown path.
		assertEquals(404, send("GET", "/no/such/service", "request-token", login()).statusCode());
	}

	@Test
	void theRemoteClientLogsInAndSendsItsToken() {
		int port = ServiceRegistrar.get().getService(HttpServer.class).getPort();
		// The wrong password comes out of connect as an ApiException carrying
		// SECURITY_PERMISSION_REQUIRED, not as a status code.
		RemoteClient refused = new RemoteClient("localhost", port, "default", "bob", "wrong", Locale.US);
		assertEquals(ApplicationCode.SECURITY_PERMISSION_REQUIRED,
				assertThrows(ApiException.class, refused::connect).getLocMsg().getMsgId());
		RemoteClient client = new RemoteClient("localhost", port, "default", "bob", "secret", Locale.US);
		client.connect();
		assertEquals("bob", SessionManager.get().getSession(client.getRequestToken()).getUser().getName());
		// Logout goes through the client's own HTTP controller; the null lookup that follows shows
		// the controller sent the client's token.
		assertEquals(200, client.getHttpController().send(new Get("/security/logout", RemoteHelpers.headerMap(Locale.US))).getCode());
		assertNull(SessionManager.get().getSession(client.getRequestToken()));
	}

	@Test
	void anIdleSessionExpires() throws Exception {
		String token = login();
		assertNotNull(SessionManager.get().getSession(token));
		// Polls every 250 ms for up to 20 seconds instead of sleeping a fixed time, so the test
		// ends as soon as the session is dropped.
		long end = System.currentTimeMillis() + 20000;
		while (SessionManager.get().getSession(token) != null && System.currentTimeMillis() < end) {
			Thread.sleep(250);
		}
		assertNull(SessionManager.get().getSession(token));
		assertEquals(401, send("GET", "/security/login/", "request-token", token).statusCode());
	}

	@Test
	void cometHandsOverTheMessagesOfTheSessionsListener() throws Exception {
		String token = login();
		String listen = "/services/listen/analytic/status";
		// The first POST, with nowait, registers a listener for this session and path and answers
		// 201; the second gets 204 because no message is queued.
		assertEquals(201, send("POST", listen, "request-token", token, "nowait", "true").statusCode());
		assertEquals(204, send("POST", listen, "request-token", token).statusCode());
		CometService comet = ServiceRegistrar.get().getService(CometService.class);
		// A different session has no handler for the same path, so listeners are kept per session.
		assertNull(comet.getNotificationHandler(SessionManager.get().getSession(login()), new Path("/analytic/status")));
		// A message pushed to this session's handler is delivered by the next POST as one element
		// of the messages array.
		comet.getNotificationHandler(SessionManager.get().getSession(token), new Path("/analytic/status"))
				.send(new CometMessage("{\"status\":{\"code\":\"A\"}}"));
		HttpResponse<String> r = send("POST", listen, "request-token", token);
		assertEquals(200, r.statusCode());
		assertEquals("{\"messages\":[{\"status\":{\"code\":\"A\"}}]}", r.body());
	}

	@Test
	void releaseTakesTheCometExecutorOutOfTheDispatcher() {
		// Booting a second module registers a new RuleDispatcher and CometService over the ones
		// the running server uses.
		RestFrameworkModule module = new RestFrameworkModule();
		RuleDispatcher before = ServiceRegistrar.get().getService(RuleDispatcher.class);
		CometService cometBefore = ServiceRegistrar.get().getService(CometService.class);
		try {
			module.boot();
			ReqDispatcher dispatcher = (ReqDispatcher) ServiceRegistrar.get().getService(RuleDispatcher.class);
			int booted = dispatcher.executorCount();
			module.release();
			// Release leaves the dispatcher with one executor fewer than boot gave it and
			// unregisters the dispatcher.
			assertEquals(booted - 1, dispatcher.executorCount());
			assertNull(ServiceRegistrar.get().getServiceOrNull(RuleDispatcher.class));
		} finally {
			// The earlier services are registered back because the server from start is shared
			// with the other tests, whose run order is not fixed.
			ServiceRegistrar.get().registerService(CometService.class, cometBefore);
			ServiceRegistrar.get().registerService(RuleDispatcher.class, before);
		}
	}
}
