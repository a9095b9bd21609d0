/*
 * Starts a server with path, object store, local file system and project versioning modules rooted
 * at a temporary folder, and gives two users of different consumers each a project p1. In alice's
 * store under p1/store it checks that a second item with the same name is refused with an error
 * code, and that items and store attributes survive a close and reopen. It also checks that the
 * files on disk are named as store, index or attribute files, and that bob's store at the same
 * relative path is empty.
 */
package com.qualara.ae.objectstore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.objectstore.impl.StoreItemImpl;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectStoreTest {

	@TempDir
	java.nio.file.Path tmp;

	@Test
	void objectPutForAUserIsGotBackAndUnseenByAnother() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "pathservice,objectstore,localfilesystem,fsprojectversioning");
		// Project data is written under this root, split by consumer and project, which is why the
		// store files are looked for under c1/p1/store.
		settings.setProperty("root.folder.path", tmp.toString());
		ServerMain server = ServerMain.start(settings);
		try {
			ObjectStoreProvider provider = ServiceRegistrar.get().getService(ObjectStoreProvider.class);
			ProjectFileManipulator pfm = ServiceRegistrar.get().getService(ProjectFileManipulator.class);
			User alice = new User(new Consumer("c1"), "alice");
			User bob = new User(new Consumer("c2"), "bob");
			pfm.createProject(alice, "p1");
			// Each consumer needs its own p1, since the same store path resolves inside the owning
			// user's consumer folder.
			pfm.createProject(bob, "p1");
			Path storePath = new Path("p1/store");

			ObjectStore store = provider.getObjectStore(alice);
			store.openStore(storePath);
			store.createItem(new StoreItemImpl("a/b.xml", null, Map.of("mime-type", "text/xml"), "<a/>".getBytes(StandardCharsets.UTF_8)));
			// A second create for an existing name fails whatever its content, with the message id
			// FILESYSTEM_FILE_ALREADY_EXISTS.
			ObjectStoreException e = assertThrows(ObjectStoreException.class,
					() -> store.createItem(new StoreItemImpl("a/b.xml", null, null, new byte[0])));
			assertEquals(ApplicationCode.FILESYSTEM_FILE_ALREADY_EXISTS, e.getLocMsg().getMsgId());
			store.setAttributes(Map.of("x", "1"), true);
			// Changes made to the map returned by getAttributes are saved by closeStore, as the
			// reopened store's "name" attribute shows.
			store.getAttributes().put("name", "models");
			store.closeStore();
			// Every file name in the store folder must contain one of the three markers; a failure
			// reports the offending name.
			for (String f : new File(tmp.toFile(), "c1/p1/store").list()) {
				assertTrue(f.contains(".sto") || f.contains(".idx") || f.contains(".attr"), f);
			}

			ObjectStore again = provider.getObjectStore(alice);
			again.openStore(storePath);
			StoreItem item = again.getItem("a/b.xml");
			assertEquals("<a/>", new String(item.getContent(), StandardCharsets.UTF_8));
			assertEquals("text/xml", item.getAttributes().get("mime-type"));
			assertEquals(Set.of("a/b.xml"), again.getEntriesSet());
			assertEquals("models", again.getAttributes().get("name"));
			again.closeStore();

			// Bob belongs to consumer c2, so the same path opens a separate store with no entries,
			// and reading alice's item fails with FILESYSTEM_OBJECT_NOT_FOUND.
			ObjectStore other = provider.getObjectStore(bob);
			other.openStore(storePath);
			assertTrue(other.getEntriesSet().isEmpty());
			e = assertThrows(ObjectStoreException.class, () -> other.getItem("a/b.xml"));
			assertEquals(ApplicationCode.FILESYSTEM_OBJECT_NOT_FOUND, e.getLocMsg().getMsgId());
			other.closeStore();
		} finally {
			server.stop();
		}
	}
}
