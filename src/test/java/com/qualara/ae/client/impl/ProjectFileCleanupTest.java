/*
 * Drives one project through its life with the file-system project versioning modules. The project
 * is created, given a limit of two kept versions and written three times under lock. It is then
 * locked again, used as the project of a synchronous program run, and checked for file access by
 * its owner and by another user. The test then polls until the background cleanup has removed the
 * project's .changed marker and emptied the consumer's .deleted folder, and checks which versions
 * remain. A throwaway project p2 shows that a deleted project is no longer returned by the project
 * API.
 */
package com.qualara.ae.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.qualara.ae.client.ApiStub;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ProjectInfo;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.localclient.FileHelpers;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A project made by the program: known to the store, run, owned, and cleaned by the thread its commits start. */
class ProjectFileCleanupTest {

	@TempDir
	java.nio.file.Path tmp;

	@Test
	void createdProjectRunsIsRefusedToOthersAndIsCleanedByItself() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,embeddedstore,afcomponentloader,pathservice,localfilesystem,"
				+ "fsprojectversioning,notification,fshistorystore,defaultenvselector,orchestrator,localClient,"
				+ "aslfunctionsprovider,iodata,delimitedparser,csvwriter");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		// The short cleanup.delay lets the background cleanup finish inside the polling loop
		// further down, which gives it about two minutes.
		settings.setProperty("cleanup.delay", "1");
		ServerMain server = ServerMain.start(settings);
		try {
			ProjectFileManipulator pfm = ServiceRegistrar.get().getService(ProjectFileManipulator.class);
			FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
			User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.DEFAULT_USER_PERMISSIONS));
			// eve has the same consumer and the same permissions as the owner, so her refusal
			// below can only come from her user name.
			User eve = new User(new Consumer("c1"), "eve").withPermissions(Permissions.of(PermissionsDef.DEFAULT_USER_PERMISSIONS));
			ApiStub client = ServiceRegistrar.get().getService(LocalClientService.class).getClient(user, Locale.ENGLISH);
			pfm.createProject(user, "p1");
			// The limit is written straight into the project's system attributes inside a store
			// transaction. With three commits, it should leave only 000003 and 000002.
			ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(user.getConsumer()).getTransaction()
					.run(store -> store.getProjectStore().getProject("p1").getSystemAttributes().put(ProjectInfo.VERSIONS_TO_KEEP, "2"));
			// Each lock, write and unlock cycle replaces a.txt with new text and commits one
			// version.
			for (String text : new String[] { "one", "two", "three" }) {
				pfm.lockProject(user, "p1", null);
				client.getFileApi().createFile(new Path("p1/a.txt"), "text/plain", IOUtils.stringToInputStream(text), true);
				pfm.unlockProject(user, "p1");
			}
			// p1 stays locked from here on, which puts LOCKED at the head of the version list
			// checked at the end.
			pfm.lockProject(user, "p1", null);
			// p2 is made and dropped only to check that the project API returns null for a deleted
			// project.
			pfm.createProject(user, "p2");
			pfm.deleteProject(user, "p2");
			assertNull(client.getProjectApi().getProject("p2"));

			Files.write(tmp.resolve("in.txt"), "name;age\nann;31\n".getBytes());
			String program = "read({\"location\": \"" + tmp.resolve("in.txt") + "\", \"parser\": \"csv\", \"delimiter\": \";\", "
					+ "\"hasHeader\": \"true\"}) -> write({\"location\": \"" + tmp.resolve("out.csv") + "\"})";
			// The program runs inside p1 with a null listener and isAsynchronous false, so its
			// status code can be compared as soon as the call returns.
			assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), client.getAnalyticApi().submitExecution(new ExecutionInfo() {
				public String getProgram() { return program; }
				public String getProject() { return "p1"; }
				public boolean isAsynchronous() { return false; }
			}, null).getStatusCode().getCode());

			// another user holding MANAGE.PROJECT is refused the project's files
			assertNotNull(FileHelpers.resolvePath(new Path("p1/a.txt"), Operation.READ, user));
			for (Operation op : new Operation[] { Operation.READ, Operation.WRITE }) {
				assertEquals(ApplicationCode.SECURITY_PERMISSION_REQUIRED, assertThrows(LocException.class,
						() -> FileHelpers.resolvePath(new Path("p1/a.txt"), op, eve)).getLocMsg().getMsgId());
			}

			// the cleanup runs by itself after cleanup.delay: the lock does not count among the versions kept
			Path marker = pfm.resolveForWrite(user, pfm.getMetadataPath(user, "p1").appendPart(".changed"));
			java.nio.file.Path deleted = tmp.resolve("root/c1/.deleted");
			// Polls once a second for at most 120 tries and stops early once the marker is gone
			// and .deleted is empty. If time runs out, the assertions below fail.
			for (int i = 0; i < 120 && (fs.exists(marker) || deleted.toFile().list().length > 0); i++) {
				Thread.sleep(1000);
			}
			// After LOCKED the versions come newest first, and 000001 has been dropped by the
			// limit of two.
			assertEquals(List.of("LOCKED", "000003", "000002"), pfm.getProjectVersions(user, "p1"));
			assertFalse(fs.exists(marker));
			assertEquals(0, deleted.toFile().list().length);
		} finally {
			server.stop();
		}
	}
}
