/*
 * Checks that PathService maps logical paths for a user onto that user's consumer folder under the
 * root folder. A "ds:" path lands under the consumer's ".datasource" folder and a "project:" path
 * under the project's folder, and asRelative turns either back into its logical form. file: URIs
 * are accepted only inside the consumer's folder, so one outside it or leaving it through ".." is
 * refused. A second server start shows that a relative root folder is resolved against the working
 * directory.
 */
package com.qualara.ae.pathservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.qualara.ae.client.exception.SecurityApiException;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathServiceTest {

	@TempDir
	java.nio.file.Path tmp;

	@Test
	void resolvesDataSourceProjectAndFilePaths() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "localfilesystem,pathservice,fsprojectversioning");
		settings.setProperty("root.folder.path", tmp.toString());
		ServerMain server = ServerMain.start(settings);
		try {
			User user = new User(new Consumer("c1"), "u1");
			ServiceRegistrar.get().getService(ProjectFileManipulator.class).createProject(user, "p1");
			PathService ps = ServiceRegistrar.get().getService(PathService.class);
			// The consumer folder for c1. Every resolved path in this test is expected under it,
			// as an absolute path.
			String ctx = tmp.toAbsolutePath() + "/c1";

			Path ds = ps.resolvePath(new Path("ds:sales/2020/x.csv"), user, Operation.READ);
			assertEquals(ctx + "/.datasource/sales/2020/x.csv", ds.asString());
			assertEquals(new Path("ds:sales/2020/x.csv"), ps.asRelative(ds, user));
			// Climbing out of the data source area with ".." fails with IllegalArgumentException,
			// while the file: cases below fail with SecurityApiException.
			assertThrows(IllegalArgumentException.class,
					() -> ps.resolvePath(new Path("ds:sales/../../c2/x.csv"), user, Operation.READ));

			Path project = ps.resolvePath(new Path("project:p1/out/a.csv"), user, Operation.WRITE);
			assertEquals(ctx + "/p1/out/a.csv", project.asString());
			assertEquals(new Path("project:p1/out/a.csv"), ps.asRelative(project, user));

			Path inside = new Path("file://" + ctx + "/p1/a.csv");
			// A file: path already inside the consumer's folder comes back unchanged.
			assertEquals(inside, ps.resolvePath(inside, user, Operation.READ));
			assertThrows(SecurityApiException.class,
					() -> ps.resolvePath(new Path("file:///etc/passwd"), user, Operation.READ));
			assertThrows(SecurityApiException.class,
					() -> ps.resolvePath(new Path("file://" + ctx + "/../c2/a.csv"), user, Operation.READ));
		} finally {
			server.stop();
		}
		// A relative root is taken against the working directory.
		settings.setProperty("root.folder.path", "target/relative-root");
		server = ServerMain.start(settings);
		try {
			// The expected URI is built with getAbsolutePath, so it holds the working directory
			// joined with the relative root.
			Path inside = new Path("file://" + new java.io.File("target/relative-root/c1/a.csv").getAbsolutePath());
			assertEquals(inside, ServiceRegistrar.get().getService(PathService.class)
					.resolvePath(inside, new User(new Consumer("c1"), "u1"), Operation.READ));
		} finally {
			server.stop();
		}
	}
}
