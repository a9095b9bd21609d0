/*
 * Stand-in for com.ibm.spss.textanalytics.utils.FileUtils of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * file helpers.
 */
package com.ibm.spss.textanalytics.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public class FileUtils {

	/** Copies a folder and all it holds, replacing what is there. */
	public static void copyDirectory(File from, File to) throws IOException {
		Path src = from.toPath();
		try (Stream<Path> all = Files.walk(src)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path target = to.toPath().resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
