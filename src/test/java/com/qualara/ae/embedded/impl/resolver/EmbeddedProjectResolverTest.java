/*
 * Points the root folder at a temp dir through Config.load and checks how EmbeddedProjectResolver
 * maps paths for user bob of consumer acme. The user context is root/acme and the public project
 * lives under it. Paths are classed as PROJECT inside the project, TEMP under .executions, and
 * ABSOLUTE outside the context.
 */
package com.qualara.ae.embedded.impl.resolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.pathservice.resolvers.ProjectFileResolver.PathType;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmbeddedProjectResolverTest {

	@TempDir
	File tmp;

	@Test
	void resolvesThePublicProjectUnderTheUserContextOnly() {
		Properties settings = new Properties();
		settings.setProperty("root.folder.path", tmp.getAbsolutePath());
		Config.load(settings);
		EmbeddedProjectResolver resolver = new EmbeddedProjectResolver();
		User bob = new User(new Consumer("acme"), "bob");
		// The context folder is named after the consumer, not the user.
		Path context = new Path(tmp.getAbsolutePath()).appendPart("acme");

		Path file = resolver.resolveForRead(bob, new Path("public/a.csv"));
		assertEquals(context.appendPart("public").appendPart("a.csv").asString(), file.asString());
		assertEquals(PathType.PROJECT, resolver.getPathType(bob, file));
		assertEquals(PathType.TEMP, resolver.getPathType(bob, context.appendPart(".executions").appendPart("1")));
		assertEquals(PathType.ABSOLUTE, resolver.getPathType(bob, new Path("/elsewhere/x/y")));
		assertEquals("public/a.csv", resolver.extractRelativePath(bob, file).asString());
		// An unknown project and a path that climbs out of public with .. are both refused for
		// writing with PROJECT_NOT_FOUND.
		for (String bad : new String[] {"other/a.csv", "public/../x"}) {
			LocException e = assertThrows(LocException.class, () -> resolver.resolveForWrite(bob, new Path(bad)));
			assertEquals(ApplicationCode.PROJECT_NOT_FOUND, e.getLocMsg().getMsgId());
		}
	}
}
