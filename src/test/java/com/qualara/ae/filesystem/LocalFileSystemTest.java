/*
 * Starts the server with only the localfilesystem module, fetches the FileSystemProvider it
 * registers, and drives it end to end on a JUnit temp folder. The steps are create, a failing
 * duplicate create, list, metadata, full and ranged reads, a recursive delete and a delete of a
 * folder already gone. A final case builds a symbolic link with java.nio directly and checks that
 * deleting the link's parent folder leaves the target's file in place. The server is stopped in a
 * finally block so a failed assertion does not leave it running.
 */
package com.qualara.ae.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.module.ServerMain;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalFileSystemTest {

	@TempDir
	java.nio.file.Path tmp;

	@Test
	void fileIsWrittenListedReadAndDeletedThroughTheRegisteredProvider() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "localfilesystem");
		ServerMain server = ServerMain.start(settings);
		try {
			FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
			// The test never creates folder "a" itself; the later isDir check shows that creating
			// the nested file also made its parent folder.
			Path dir = new Path("file://" + tmp.toAbsolutePath()).appendPart("a");
			Path file = dir.appendPart("b.txt");
			fs.createFile(new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)), file, false);
			FileSystemException e = assertThrows(FileSystemException.class, () -> fs.createFile(file, false));
			assertEquals(ApplicationCode.FILESYSTEM_FILE_ALREADY_EXISTS, e.getError());

			// readFolder yields entry names relative to the folder, not full paths.
			assertEquals(List.of(new Path("b.txt")), fs.readFolder(dir));
			assertTrue(fs.getMetaData(dir).isDir());
			assertEquals(5, fs.getMetaData(file).getSize());
			assertEquals("hello", IOUtils.stringify(fs.readFile(file)));
			// The call with 1 and 3 yields the bytes at indices 1 to 3 of "hello", that is "ell",
			// and getEndPos reports 3.
			FsInputStream part = fs.readFile(file, 1, 3);
			assertEquals(3, part.getEndPos());
			assertEquals("ell", IOUtils.stringify(part));

			// Deleting the folder also removes the file inside it, and the returned collection is
			// expected to be empty.
			assertTrue(fs.delete(dir).isEmpty());
			assertFalse(fs.exists(file));
			e = assertThrows(FileSystemException.class, () -> fs.delete(dir));
			assertEquals(ApplicationCode.FILESYSTEM_OBJECT_NOT_FOUND, e.getError());

			// a link in a deleted folder goes, the folder it points to stays whole
			java.nio.file.Path kept = java.nio.file.Files.createDirectories(tmp.resolve("kept"));
			java.nio.file.Files.write(kept.resolve("c.txt"), new byte[] { 1 });
			java.nio.file.Files.createSymbolicLink(java.nio.file.Files.createDirectories(tmp.resolve("d")).resolve("link"), kept);
			assertTrue(fs.delete(new Path("file://" + tmp.toAbsolutePath()).appendPart("d")).isEmpty());
			assertTrue(java.nio.file.Files.exists(kept.resolve("c.txt")));
		} finally {
			server.stop();
		}
	}
}
