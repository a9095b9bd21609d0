/*
 * Runs user and group management over HTTP against a full module set and an in-memory directory
 * that needs an authenticated connection for modifications. The server binds as cn=admin for those
 * writes and names bob as its admin user. Each request carries whatever token the token field
 * holds, so reassigning that field changes which session makes the call. The test takes groups
 * through create, rename and member changes, then updates bob's groups and password and checks
 * which sessions and passwords still work.
 */
package com.qualara.ae.restusermanagementapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.qualara.ae.http.HttpServer;
import com.qualara.ae.module.ServerMain;
import com.qualara.utilities.services.ServiceRegistrar;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.OperationType;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The user management REST executors over HTTP, logged in as the configured admin.
 */
class RestUserManagementTest {

	@TempDir
	java.nio.file.Path tmp;
	final HttpClient http = HttpClient.newHttpClient();
	/**
	 * Both fields are set in the test once the server is up, and send reads them on each call.
	 */
	String base;
	String token;

	/**
	 * A null body sends no body, as the GETs need; any other string is sent as the request body.
	 */
	HttpResponse<String> send(String method, String path, String body) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(base + path)).header("request-token", token)
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
				.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * pair is user:password, Base64-encoded into a Basic header with no token; a successful call
	 * answers with a new request-token header.
	 */
	HttpResponse<String> login(String pair) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(base + "/security/login/"))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)))
				.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void groupsAndUsersAreCreatedUpdatedAndListedWithTheirKnownMembers() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=admin", "admin");
		// Only MODIFY needs an authenticated connection, so the group and password changes depend
		// on the ldap.bind.dn and ldap.bind.password set below.
		config.setAuthenticationRequiredOperationTypes(EnumSet.of(OperationType.MODIFY));
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
		ldap.add("dn: uid=bob,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: bob", "cn: Bob",
				"sn: B", "userPassword: secret");
		ldap.startListening();
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,scheduler,embeddedstore,afcomponentloader,pathservice,objectstore,"
				+ "localfilesystem,securityprovidermanager,ldapauthenticationprovider,fsprojectversioning,notification,"
				+ "fshistorystore,defaultenvselector,orchestrator,localClient,http,restframework,restapi");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		settings.setProperty("ldap.url", "ldap://localhost:" + ldap.getListenPort());
		settings.setProperty("ldap.user.base", "ou=people,dc=example,dc=com");
		settings.setProperty("ldap.group.base", "ou=groups,dc=example,dc=com");
		settings.setProperty("ldap.bind.dn", "cn=admin");
		settings.setProperty("ldap.bind.password", "admin");
		settings.setProperty("admin.username", "bob");
		settings.setProperty("http.port", "0");
		ServerMain server = ServerMain.start(settings);
		try {
			base = "http://localhost:" + ServiceRegistrar.get().getService(HttpServer.class).getPort();
			token = login("bob:secret").headers().firstValue("request-token").get();

			// Two groups are made in one call: staff, holding bob, and a/b with no users.
			assertEquals(201, send("POST", "/usermanagement/group", "[{\"name\":\"staff\",\"users\":[\"bob\"]},{\"name\":\"a/b\",\"users\":[]}]").statusCode());
			// Each user is listed with its groups, and bob shows staff only.
			assertEquals("[{\"name\":\"bob\",\"group\":[\"staff\"]}]", send("GET", "/usermanagement/users", null).body());
			// A group naming ann, a user the directory does not hold, is not created with 201.
			assertNotEquals(201, send("POST", "/usermanagement/group", "[{\"name\":\"other\",\"users\":[\"ann\"]}]").statusCode());
			// The PUT renames staff to team and replaces its members with the empty list, so bob's
			// own group list becomes empty.
			assertEquals(200, send("PUT", "/usermanagement/group/staff", "[{\"name\":\"team\",\"users\":[]}]").statusCode());
			assertEquals("[{\"name\":\"team\",\"members\":[]}]", send("GET", "/usermanagement/groups", null).body());
			assertEquals("{\"name\":\"bob\",\"groups\":[]}", send("GET", "/usermanagement/user/bob", null).body());
			// A group without a users array is updated with no members.
			assertEquals(200, send("PUT", "/usermanagement/group/team", "[{\"name\":\"crew\"}]").statusCode());
			assertEquals("[{\"name\":\"crew\",\"members\":[]}]", send("GET", "/usermanagement/groups", null).body());

			// A user's groups and password; its other sessions end, the caller's stays.
			String other = login("bob:secret").headers().firstValue("request-token").get();
			assertEquals(201, send("POST", "/usermanagement/group", "[{\"name\":\"auditors\",\"users\":[]},{\"name\":\"old\",\"users\":[\"bob\"]}]").statusCode());
			// An unknown user, and a known user with an unknown group to add, both give 404.
			assertEquals(404, send("PUT", "/usermanagement/user/ann", "[{\"name\":\"ann\",\"addGroups\":[],\"delGroups\":[]}]").statusCode());
			assertEquals(404, send("PUT", "/usermanagement/user/bob", "[{\"name\":\"bob\",\"addGroups\":[\"none\"],\"delGroups\":[]}]").statusCode());
			// One update adds auditors, removes old and, because changePass is true, sets the
			// password to new.
			assertEquals(200, send("PUT", "/usermanagement/user/bob", "[{\"name\":\"bob\",\"password\":\"new\",\"addGroups\":[\"auditors\"],\"delGroups\":[\"old\"],\"changePass\":true}]").statusCode());
			assertEquals("{\"name\":\"bob\",\"groups\":[\"auditors\"]}", send("GET", "/usermanagement/user/bob", null).body());
			// The old password is now refused with 403, while the new one logs in.
			assertEquals(403, login("bob:secret").statusCode());
			assertEquals(200, login("bob:new").statusCode());
			// Points send at the second session, which the password change ended; the first token
			// still served the GET after the change.
			token = other;
			assertNotEquals(200, send("GET", "/usermanagement/users", null).statusCode());
		} finally {
			server.stop();
			ldap.shutDown(true);
		}
	}
}
