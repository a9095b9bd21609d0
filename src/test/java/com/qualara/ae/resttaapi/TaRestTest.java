/*
 * Starts a server with the text analytics REST module over a temporary repository folder and
 * checks two of its GET endpoints end to end. Repository r1 is written with three one-line
 * documents and a types file that gives coffee the type Product, and a directory holds user bob.
 * Every request authenticates with Basic credentials through one helper function. The checks cover
 * the paged link list, the highlighted text of the first document, and a 500 answer for a missing
 * repository and for one reached through ../.
 */
package com.qualara.ae.resttaapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.http.HttpServer;
import com.qualara.ae.module.ServerMain;
import com.qualara.ta.common.TAProperties;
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
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaRestTest {

	@TempDir
	Path tmp;

	/** Runs once 422_ae and 437_resttaapi are built and resttaapi is listed (see the README). */
	@Test
	void linksAndHighlightedTextOfARepository() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
		ldap.add("dn: uid=bob,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: bob", "cn: Bob", "sn: B",
				"userPassword: secret");
		ldap.startListening();
		// The repository folder is tmp/ta/r1, and repository=r1 in the queries names it relative
		// to tmp/ta.
		Path repo = Files.createDirectories(tmp.resolve("ta").resolve("r1"));
		Files.write(repo.resolve("documents.txt"), "Good coffee, slow service\nThe coffee was cold\nFast service\n"
				.getBytes(StandardCharsets.UTF_8));
		// Only coffee gets a type, so other terms come back typed Unknown.
		Files.write(repo.resolve("types.properties"), "coffee=Product\n".getBytes(StandardCharsets.UTF_8));
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "scheduler,securityprovidermanager,ldapauthenticationprovider,http,restframework,restapi,resttaapi");
		settings.setProperty("ldap.url", "ldap://localhost:" + ldap.getListenPort());
		settings.setProperty("ldap.user.base", "ou=people,dc=example,dc=com");
		settings.setProperty("ldap.group.base", "ou=groups,dc=example,dc=com");
		settings.setProperty("http.port", "0");
		settings.setProperty("root.folder.path", tmp.toString());
		ServerMain server = ServerMain.start(settings);
		try {
			TAProperties.LOCAL_FINAL_REPOSITORY_PATH = tmp.resolve("ta").toString(); // read once per JVM
			String base = "http://localhost:" + ServiceRegistrar.get().getService(HttpServer.class).getPort() + "/ta/";
			String auth = "Basic " + Base64.getEncoder().encodeToString("bob:secret".getBytes(StandardCharsets.UTF_8));
			HttpClient http = HttpClient.newHttpClient();
			// Function cannot throw checked exceptions, so send failures are rethrown unchecked
			// and fail the test.
			java.util.function.Function<String, HttpResponse<String>> get = q -> {
				try {
					return http.send(HttpRequest.newBuilder(URI.create(base + q)).header("Authorization", auth).build(),
							HttpResponse.BodyHandlers.ofString());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			};
			// The first array element is the paging header: 6 elements at 2 per page give lastPage
			// 3, and the links follow it.
			HttpResponse<String> links = get.apply("links?repository=r1&srcTerm=coffee&pageNum=1&perPage=2&ivalueThreshold=50&linktypes=COOCCURRENCE");
			assertEquals(200, links.statusCode(), links.body());
			// Whitespace is stripped so that the comparison does not depend on how the JSON is
			// formatted.
			String body = links.body().replaceAll("\\s", "");
			assertTrue(body.startsWith("[{\"totalElem\":6,\"pageNum\":1,\"perPage\":2,\"lastPage\":3},{\"src\":\"coffee\",\"srctype\":\"Product\",\"trg\":\"good\",\"trgtype\":\"Unknown\",\"type\":\"COOCCURRENCE\",\"iVal\":50,\"nbD\":1}"), body);

			// idoc 0 is the first line of documents.txt, Good coffee, slow service.
			HttpResponse<String> text = get.apply("documentTextForTerms?repository=r1&userSelectedTerms=coffee,service&idoc=0");
			assertEquals(200, text.statusCode(), text.body());
			// The HTML arrives inside a JSON string, so its quotes are escaped with a backslash
			// and its slashes as \/; each term is wrapped in a span whose class and title carry
			// its type.
			assertTrue(text.body().contains("Good <span title=\\\"Product - coffee\\\" class=\\\"Product\\\">coffee<\\/span>, slow <span title=\\\"Unknown - service\\\""), text.body());

			// no repository (or one outside the repositories' folder): refused as an unknown error
			assertEquals(500, get.apply("documentTextForTerms?userSelectedTerms=coffee&idoc=0").statusCode());
			assertEquals(500, get.apply("links?repository=../ta&srcTerm=coffee&pageNum=1&perPage=2&ivalueThreshold=0&linktypes=COOCCURRENCE").statusCode());
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server and the
			// directory listening.
			server.stop();
			ldap.shutDown(true);
		}
	}
}
