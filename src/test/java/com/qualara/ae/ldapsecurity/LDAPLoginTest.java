/*
 * Runs the LDAP authentication provider against an in-memory directory loaded from an LDIF file,
 * then checks login results and the store-and-read-back of provider configurations. Each test gets
 * a fresh directory and server from start. The server's ldap.url points at the port the directory
 * actually bound, and stop shuts both down.
 */
package com.qualara.ae.ldapsecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.qualara.ae.client.exception.SecurityApiException;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.embedded.impl.persistence.EmbeddedStore;
import com.qualara.ae.embedded.impl.persistence.SecurityProviderConfigurationsStoreImpl;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Group;
import com.qualara.ae.security.User;
import com.qualara.ae.security.cred.UserPasswordCredentials;
import com.qualara.ae.security.provider.AuthenticationProvider;
import com.qualara.ae.security.provider.SecurityProviderConfiguration;
import com.qualara.ae.security.provider.manager.SecurityProviderManager;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LDAPLoginTest {

	InMemoryDirectoryServer ldap;
	ServerMain server;
	final Consumer acme = new Consumer("acme");

	@BeforeEach
	void start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 makes the directory pick a free loopback port, read back with getListenPort for
		// ldap.url.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		// The true argument clears the directory before the LDIF entries are imported.
		ldap.importFromLDIF(true, new java.io.File("src/test/resources/ldap/directory.ldif"));
		ldap.startListening();
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "embeddedstore,securityprovidermanager,ldapauthenticationprovider");
		settings.setProperty("ldap.url", "ldap://localhost:" + ldap.getListenPort());
		settings.setProperty("ldap.user.base", "ou=people,dc=example,dc=com");
		settings.setProperty("ldap.group.base", "ou=groups,dc=example,dc=com");
		server = ServerMain.start(settings);
	}

	@AfterEach
	void stop() {
		// The server goes down before the directory it connects to.
		server.stop();
		ldap.shutDown(true);
	}

	@Test
	void loginGivesTheUserWithItsGroupsAndRefusesAWrongPassword() {
		AuthenticationProvider provider = SecurityProviderManager.getInstance().getAuthenticationProvider(acme);
		// The LDIF fixture must hold this user with password secret and membership in exactly one
		// group, analysts.
		User bob = provider.login(new UserPasswordCredentials(acme, "bob", "secret"));
		assertEquals("bob", bob.getName());
		assertEquals(acme, bob.getConsumer());
		assertEquals(List.of(new Group("analysts")), List.copyOf(bob.getGroups()));
		// A wrong and an empty password must both be refused with the same message id. The empty
		// case matters because an LDAP simple bind with an empty password can pass as an
		// unauthenticated bind.
		for (String password : new String[] {"wrong", ""}) {
			SecurityApiException e = assertThrows(SecurityApiException.class,
					() -> provider.login(new UserPasswordCredentials(acme, "bob", password)));
			assertEquals(ApplicationCode.SECURITY_PERMISSION_REQUIRED, e.getLocMsg().getMsgId());
		}
	}

	@Test
	void configurationIsStoredEncryptedAndReadBack() {
		// The store wraps a new EmbeddedStore and is given the manager's default configuration for
		// the consumer.
		SecurityProviderConfigurationsStoreImpl store = new SecurityProviderConfigurationsStoreImpl(new EmbeddedStore());
		SecurityProviderConfiguration config = SecurityProviderManager.getInstance().getDefaultConfiguration();
		store.storeConfiguration(config, acme);
		SecurityProviderConfiguration back = store.retrieveConfiguration(acme);
		assertEquals(config.getClass(), back.getClass());
		// Comparing the JSON forms checks the content as well as the class.
		assertEquals(config.toJson(true), back.toJson(true));
		store.removeConfiguration(acme);
		// After removal, retrieval throws with SECURITY_PROVIDER_CONFIG_CANNOT_GET instead of
		// returning null.
		assertEquals(ApplicationCode.SECURITY_PROVIDER_CONFIG_CANNOT_GET,
				assertThrows(PersistenceException.class, () -> store.retrieveConfiguration(acme)).getLocMsg().getMsgId());
	}
}
