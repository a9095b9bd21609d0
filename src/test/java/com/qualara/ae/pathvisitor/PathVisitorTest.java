/*
 * Tests PathVisitor listings and pattern errors. Before each test a server is started, project p1
 * is created for consumer c1, and seven files are written under c1/p1/data, each holding its own
 * name. Each listing builds a visitor on a logical root with the user, the ProjectFileResolver and
 * the file system, and collects the logical paths it finds. The test checks which files glob and
 * regex patterns match and which message id each malformed glob gives.
 */
package com.qualara.ae.pathvisitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.pathservice.resolvers.ProjectFileResolver;
import com.qualara.ae.pathvisitor.i18n.PathVisitorMessages;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathVisitorTest {

	@TempDir
	java.nio.file.Path tmp;

	private ServerMain server;
	private final User user = new User(new Consumer("c1"), "u1");
	/**
	 * A logical path within the project; the resolver maps it onto the c1/p1/data folder written
	 * in start().
	 */
	private final Path root = new Path("p1/data");

	@BeforeEach
	void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "localfilesystem,pathservice,fsprojectversioning");
		settings.setProperty("root.folder.path", tmp.toString());
		server = ServerMain.start(settings);
		ServiceRegistrar.get().getService(ProjectFileManipulator.class).createProject(user, "p1");
		FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
		// The physical folder matching the logical root p1/data for a user of consumer c1.
		Path data = new Path(tmp.toString()).appendPart("c1/p1/data");
		// "_skip.csv" is never expected in any listing. "d[1]" uses glob bracket characters in a
		// folder name, which the last listing has to treat literally.
		for (String f : new String[] {"a.csv", "b.csv", "c.txt", "_skip.csv", "sub/d.csv", "sub/deep/e.csv", "d[1]/f.csv"}) {
			fs.createFile(IOUtils.stringToInputStream(f), data.appendPart(f), true);
		}
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	private List<String> list(String pattern) {
		return list(root, pattern);
	}

	private List<String> list(Path root, String pattern) {
		PathVisitor visitor = new PathVisitor(root, pattern).withUser(user)
				.withResolver(ServiceRegistrar.get().getService(ProjectFileResolver.class))
				.withFileSystem(ServiceRegistrar.get().getService(FileSystemProvider.class));
		List<String> names = new ArrayList<String>();
		for (PathInfo info : visitor.process()) {
			names.add(info.getLogicalPath().asString());
		}
		// A second walk with the same visitor finds the same files.
		assertEquals(names.size(), visitor.process().size());
		return names;
	}

	@Test
	void listsFilesMatchingGlobsAndRegexes() {
		// "**" matches across folder levels, so files at any depth are listed, but "_skip.csv" is
		// still left out.
		assertEquals(List.of("p1/data/a.csv", "p1/data/b.csv", "p1/data/d[1]/f.csv", "p1/data/sub/d.csv", "p1/data/sub/deep/e.csv"),
				list("glob:**.csv"));
		assertEquals(List.of("p1/data/a.csv", "p1/data/c.txt"), list("glob:{a,c}.*"));
		assertEquals(List.of("p1/data/a.csv", "p1/data/b.csv"), list("glob:[a-b].csv"));
		assertEquals(List.of("p1/data/d[1]/f.csv", "p1/data/sub/d.csv"), list("glob:*/*.csv"));
		assertEquals(List.of("p1/data/c.txt"), list("regex:.*\\.txt"));
		// With no pattern, only the root's own files are listed, without subfolders and without
		// "_skip.csv".
		assertEquals(List.of("p1/data/a.csv", "p1/data/b.csv", "p1/data/c.txt"), list(null));
		// The root is given with brackets, and the listing still finds d[1]/f.csv under it.
		assertEquals(List.of("p1/data/d[1]/f.csv"), list(root.appendPart("d[1]"), "glob:*.csv"));
	}

	@Test
	void malformedGlobsGiveTheirMessages() {
		// A range whose start is after its end, an unclosed group, and a trailing backslash with
		// nothing to escape each give their own message id.
		assertEquals(PathVisitorMessages.INVALID_RANGE, code("glob:[z-a].csv"));
		assertEquals(PathVisitorMessages.INVALID_GROUP, code("glob:{a,b.csv"));
		assertEquals(PathVisitorMessages.INVALID_PATTERN, code("glob:a.csv\\"));
	}

	private Object code(String glob) {
		// Malformed patterns are rejected by the constructor, before any walk, so no user or file
		// system is needed.
		return assertThrows(LocException.class, () -> new PathVisitor(root, glob)).getLocMsg().getMsgId();
	}
}
