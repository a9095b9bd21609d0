/*
 * Walks one project through the file-based versioning service: lock, write, unlock, repeated twice
 * to make two versions. It then locks from an older version, edits and discards, and finally
 * deletes a version. Writes go through the FileSystemProvider to the path that resolveForWrite
 * gives, and each lock/unlock pair around a write is expected to add one version. Locking a locked
 * project and discarding without a lock both fail, and a path leaving the project is refused.
 */
package com.qualara.ae.projectversioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.projectversioning.exception.ProjectVersioningException;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectVersioningTest {

	@TempDir
	java.nio.file.Path tmp;

	@Test
	void projectIsVersionedLockedUnlockedAndAVersionDeleted() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "localfilesystem,fsprojectversioning");
		settings.setProperty("root.folder.path", tmp.toString());
		ServerMain server = ServerMain.start(settings);
		try {
			ProjectFileManipulator pfm = ServiceRegistrar.get().getService(ProjectFileManipulator.class);
			FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
			User user = new User(new Consumer("c1"), "u1");
			pfm.createProject(user, "p1");
			// The logical path p1/a.txt is resolved once here, and every write and read below uses
			// this physical path.
			Path file = pfm.resolveForWrite(user, new Path("p1/a.txt"));

			// A null version locks the project for editing its current state.
			pfm.lockProject(user, "p1", null);
			assertTrue(pfm.isProjectLocked(user, "p1"));
			assertThrows(ProjectVersioningException.class, () -> pfm.lockProject(user, "p1", null));
			fs.createFile(IOUtils.stringToInputStream("one"), file, true);
			pfm.unlockProject(user, "p1");
			assertFalse(pfm.isProjectLocked(user, "p1"));

			pfm.lockProject(user, "p1", null);
			fs.createFile(IOUtils.stringToInputStream("two"), file, true);
			pfm.unlockProject(user, "p1");
			// Two lock/unlock cycles give two six-digit versions, listed newest first, and the
			// second records u1 as its committing user.
			assertEquals(List.of("000002", "000001"), pfm.getProjectVersions(user, "p1"));
			assertEquals("u1", pfm.getVersionProperties(user, "p1", "000002").getProperty(ProjectFileManipulator.VERSIONPROP_COMMIT_USER));

			// Editing from version 1 and discarding puts back what version 1 held.
			pfm.lockProject(user, "p1", "000001");
			assertEquals("one", IOUtils.stringify(fs.readFile(file)));
			assertEquals(List.of("LOCKED", "000002", "000001"), pfm.getProjectVersions(user, "p1"));
			fs.createFile(IOUtils.stringToInputStream("three"), file, true);
			// Discarding drops the edit "three" and leaves version 1's "one" in place.
			pfm.discardProjectLock(user, "p1");
			assertEquals("one", IOUtils.stringify(fs.readFile(file)));
			ProjectVersioningException e = assertThrows(ProjectVersioningException.class,
					() -> pfm.discardProjectLock(user, "p1"));
			// With no lock left, a second discard fails with the PROJECT_NOT_LOCKED code.
			assertEquals(ApplicationCode.PROJECT_NOT_LOCKED.getCode(), e.getLocMsg().getCode());

			// deleteVersion returns the id it removed, and only 000002 remains.
			assertEquals("000001", pfm.deleteVersion(user, "p1", "000001"));
			assertEquals(List.of("000002"), pfm.getProjectVersions(user, "p1"));
			// A path that leaves p1 through ".." is refused when resolved for reading.
			assertThrows(RuntimeException.class, () -> pfm.resolveForRead(user, new Path("p1/../p2/a.txt")));
		} finally {
			server.stop();
		}
	}
}
