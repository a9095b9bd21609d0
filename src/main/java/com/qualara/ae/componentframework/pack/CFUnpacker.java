/*
 * Extracts every entry of the archive under the root folder, creating folders as needed and
 * overwriting existing files. alreadyUnpacked lets a caller skip this when the wrapper library
 * file is already in the shared-libraries folder. Any IOException, including one for an entry that
 * would land outside the root, is rethrown as ComponentFrameworkException with FAIL_TO_UNPACK and
 * the archive path.
 */
package com.qualara.ae.componentframework.pack;

import com.qualara.ae.componentframework.CFMessages;
import com.qualara.ae.componentframework.Constants;
import com.qualara.ae.componentframework.exception.ComponentFrameworkException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.path.Path;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks the component framework archive (a zip laid out as the root folder: {@code <os>/lib_NN},
 * {@code ext_NN}, {@code app_NN}) into the root folder.
 */
public class CFUnpacker {

	private final Path archive;
	private final Path sharedLibrariesDir;
	private final Path rootDir;

	public CFUnpacker(Path archive, Path sharedLibrariesDir, Path rootDir) {
		this.archive = archive;
		this.sharedLibrariesDir = sharedLibrariesDir;
		this.rootDir = rootDir;
	}

	/** Whether the shared-libraries folder already holds the wrapper library. */
	public boolean alreadyUnpacked() {
		// With no shared-libraries folder, the archive never counts as unpacked.
		return sharedLibrariesDir != null
				&& new File(sharedLibrariesDir.asString(), Constants.COMPONENT_FRAMEWORK_LIBRARY_NAME).isFile();
	}

	public void unpack() {
		File root = new File(rootDir.asString()).getAbsoluteFile();
		try (ZipFile zip = new ZipFile(archive.asString())) {
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				// The canonical path resolves "..", so an entry named "../x" falls outside the
				// root and is rejected before it is written. Entries extracted before it stay on
				// disk.
				File target = new File(root, entry.getName()).getCanonicalFile();
				if (!target.toPath().startsWith(root.getCanonicalFile().toPath())) {
					throw new IOException("Entry outside the root folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// The parent folder is created here because a file entry can come before its
					// folder entry, or have none at all.
					target.getParentFile().mkdirs();
					Files.copy(zip.getInputStream(entry), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new ComponentFrameworkException(new LocMsg(CFMessages.FAIL_TO_UNPACK, archive.asString()), e);
		}
	}
}
