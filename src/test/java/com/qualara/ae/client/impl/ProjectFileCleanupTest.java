package com.qualara.ae.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.qualara.ae.client.impl.ProjectFileCleanupManager.ProjectChangeType;
import com.qualara.ae.client.meta.ProjectInfo;
import com.qualara.ae.embedded.impl.persistence.ProjectsStoreImpl;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.data.Project;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectFileCleanupTest {

	@TempDir
	java.nio.file.Path tmp;

	@Test
	void cleanupPrunesVersionsPastTheNumberToKeep() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "embeddedstore,localfilesystem,fsprojectversioning");
		settings.setProperty("root.folder.path", tmp.toString());
		ServerMain server = ServerMain.start(settings);
		try {
			ProjectFileManipulator pfm = ServiceRegistrar.get().getService(ProjectFileManipulator.class);
			FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
			User user = new User(new Consumer("c1"), "u1");
			Project project = new Project("p1");
			project.getSystemAttributes().put(ProjectInfo.VERSIONS_TO_KEEP, "2");
			ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(user.getConsumer()).getTransaction()
					.run(store -> { ((ProjectsStoreImpl) store.getProjectStore()).createProject(project, "u1"); return null; });
			pfm.createProject(user, "p1");
			for (String text : new String[] { "one", "two", "three" }) {
				pfm.lockProject(user, "p1", null);
				fs.createFile(IOUtils.stringToInputStream(text), pfm.resolveForWrite(user, new Path("p1/a.txt")), true);
				pfm.unlockProject(user, "p1");
			}
			pfm.lockProject(user, "p1", null);

			ProjectFileCleanupManager.disableThreadForTest();
			ProjectFileCleanupManager.projectChanged(user, "p1", ProjectChangeType.ADDED);
			Path marker = pfm.resolveForWrite(user, pfm.getMetadataPath(user, "p1").appendPart(".changed"));
			new ProjectFileCleanupTask().run();

			// the lock does not count among the versions kept
			assertEquals(List.of("LOCKED", "000003", "000002"), pfm.getProjectVersions(user, "p1"));
			assertFalse(fs.exists(marker));
		} finally {
			server.stop();
		}
	}
}
