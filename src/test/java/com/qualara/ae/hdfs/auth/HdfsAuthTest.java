/*
 * Starts the hdfsauth module with an empty temp folder as its config folder. It checks that no
 * FileSystemAuth service is registered in this mode. It also checks that the authenticator built
 * from ConfigUtils' configuration runs the callback and returns the callback's result unchanged.
 * The config folder system property is cleared in finally.
 */
package com.qualara.ae.hdfs.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.hadoopcommon.ConfigUtils;
import com.qualara.ae.hadoopcommon.HdfsAuthenticator;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HdfsAuthTest {

	@TempDir
	File tmp;

	@Test
	void simpleModeRunsTheCallbackDirectly() throws Exception {
		// The folder holds no Hadoop configuration file, so Hadoop's default simple authentication
		// applies.
		System.setProperty("config.folder.path", tmp.getAbsolutePath());
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "hdfsauth");
		settings.setProperty("cloudera.process.conf.dir", tmp.getAbsolutePath());
		ServerMain server = ServerMain.start(settings);
		try {
			assertNull(ServiceRegistrar.get().getServiceOrNull(FileSystemAuth.class));
			FileSystemAuth auth = HdfsAuthenticator.getInstance().getFileSystemAuthenticator(ConfigUtils.buildConfiguration());
			User bob = new User(new Consumer("acme"), "bob");
			assertEquals("done", auth.auth(bob, () -> "done"));
		} finally {
			server.stop();
			System.clearProperty("config.folder.path");
		}
	}
}
