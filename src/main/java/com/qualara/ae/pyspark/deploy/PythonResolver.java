/*
 * Builds a PYTHONPATH string from configuration and the process environment, joining the entries
 * with the platform path separator in a fixed order of sources.
 */
package com.qualara.ae.pyspark.deploy;

import com.qualara.utilities.config.Config;
import com.qualara.utilities.strings.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The PYTHONPATH of the python processes: the Spark python folder "spark.python.lib.path" and the
 * archives of its lib folder, the folders of "spark.python.path", then the PYTHONPATH of the server.
 */
public class PythonResolver {
    private static final PythonResolver INSTANCE = new PythonResolver();

    public static PythonResolver get() {
        return INSTANCE;
    }

    public String getPythonPath() {
        List<String> entries = new ArrayList<String>();
        String sparkPython = Config.getString("spark.python.lib.path");
        if (!StringUtils.isEmpty(sparkPython)) {
            entries.add(sparkPython);
            // listFiles gives null when the lib folder is missing, and its order is not defined,
            // so the zip entries may come in any order.
            File[] libs = new File(sparkPython, "lib").listFiles();
            if (libs != null) {
                for (File lib : libs) {
                    if (lib.getName().endsWith(".zip")) {
                        entries.add(lib.getAbsolutePath());
                    }
                }
            }
        }
        String extra = Config.getString("spark.python.path");
        if (!StringUtils.isEmpty(extra)) {
            // Each entry is made absolute against this process's working directory.
            for (String p : extra.split(File.pathSeparator)) {
                entries.add(new File(p).getAbsolutePath());
            }
        }
        String env = System.getenv("PYTHONPATH");
        if (!StringUtils.isEmpty(env)) {
            entries.add(env);
        }
        // When none of the sources is set, the result is the empty string.
        return String.join(File.pathSeparator, entries);
    }
}
