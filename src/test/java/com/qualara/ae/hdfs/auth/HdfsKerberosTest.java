/*
 * Runs a Kerby KDC in process on a free TCP port and writes a Hadoop core-site.xml that switches
 * authentication to kerberos. It then starts the hdfsauth module, which registers an HdfsAuth as
 * FileSystemAuth. The test logs in with a password, captures the resulting Subject inside the
 * callback, and reuses it on a User to run a second callback as the Kerberos principal. A wrong
 * password must fail with SECURITY_PERMISSION_REQUIRED. The finally block stops both servers,
 * clears the two system properties and resets UserGroupInformation's static configuration.
 */
package com.qualara.ae.hdfs.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.hdfs.auth.impl.HdfsAuth;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.AccessController;
import java.util.Properties;

import javax.security.auth.Subject;

import org.apache.hadoop.security.UserGroupInformation;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Kerberos mode against an in-process KDC (Apache Kerby). */
class HdfsKerberosTest {

	@TempDir
	File tmp;

	static UserGroupInformation current() {
		try {
			return UserGroupInformation.getCurrentUser();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The suppressed removal warning comes from AccessController and Subject.getSubject, both
	 * deprecated for removal.
	 */
	@Test
	@SuppressWarnings("removal")
	void kerberosModeRunsTheCallbackAsTheLoggedInUser() throws Exception {
		SimpleKdcServer kdc = new SimpleKdcServer();
		kdc.setWorkDir(tmp);
		kdc.setKdcHost("localhost");
		kdc.setKdcRealm("EXAMPLE.COM");
		// With UDP disabled, only the TCP port chosen below is needed.
		kdc.setAllowUdp(false);
		try (ServerSocket s = new ServerSocket(0)) {
			kdc.setKdcTcpPort(s.getLocalPort());
		}
		// init writes krb5.conf into the work folder, and that file is handed to the JVM below.
		kdc.init();
		kdc.start();
		kdc.createPrincipal("bob@EXAMPLE.COM", "secret");
		System.setProperty("java.security.krb5.conf", new File(tmp, "krb5.conf").getAbsolutePath());
		File conf = new File(tmp, "hadoop-conf");
		conf.mkdirs();
		// The file goes in hadoop-conf under the folder later set as config.folder.path; it is the
		// only setting that turns on kerberos here.
		Files.writeString(new File(conf, "core-site.xml").toPath(), "<configuration><property>"
				+ "<name>hadoop.security.authentication</name><value>kerberos</value></property></configuration>");
		System.setProperty("config.folder.path", tmp.getAbsolutePath());
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "hdfsauth");
		ServerMain server = ServerMain.start(settings);
		try {
			FileSystemAuth auth = ServiceRegistrar.get().getService(FileSystemAuth.class);
			assertTrue(auth instanceof HdfsAuth);
			// Inside the callback, UserGroupInformation's current user is bob with Kerberos
			// credentials; returning the access context's Subject lets the login be reused without
			// the password.
			Subject subject = auth.auth("bob", "secret", () -> {
				assertEquals("bob", current().getShortUserName());
				assertTrue(current().hasKerberosCredentials());
				return Subject.getSubject(AccessController.getContext());
			});
			User bob = new User(new Consumer("acme"), "bob").withSubject(subject, null);
			assertEquals("bob@EXAMPLE.COM", auth.auth(bob, () -> current().getUserName()));
			FileSystemException e = assertThrows(FileSystemException.class, () -> auth.auth("bob", "wrong", () -> "no"));
			assertEquals(ApplicationCode.SECURITY_PERMISSION_REQUIRED, e.getLocMsg().getMsgId());
		} finally {
			server.stop();
			kdc.stop();
			System.clearProperty("config.folder.path");
			System.clearProperty("java.security.krb5.conf");
			// UserGroupInformation keeps its configuration statically, so a fresh Configuration is
			// set to leave kerberos mode for later tests.
			UserGroupInformation.setConfiguration(new org.apache.hadoop.conf.Configuration());
		}
	}
}
