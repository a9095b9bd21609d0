package com.qualara.utilities.io;

import com.qualara.utilities.functional.Tuple2;

import java.io.File;
import java.nio.file.Files;

/**
 * Local file helpers.
 */
public final class FileUtils {

    private FileUtils() { }

    /** "a.tar.csv" gives ("a.tar", "csv"); a name without a dot gives (name, ""). */
    public static Tuple2<String, String> getNameAndExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return new Tuple2<String, String>(fileName, "");
        }
        return new Tuple2<String, String>(fileName.substring(0, dot), fileName.substring(dot + 1));
    }

    /** Deletes a file or a folder with all its content; true when nothing is left. */
    public static boolean deleteFolder(File folder) {
        File[] children = Files.isSymbolicLink(folder.toPath()) ? null : folder.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteFolder(c);
            }
        }
        return folder.delete() || !folder.exists();
    }
}
