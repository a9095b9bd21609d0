package com.qualara.ae.pyspark.submit;

import java.util.ArrayList;
import java.util.List;

/**
 * A command line: the executable and its arguments; quoted arguments keep their spaces.
 */
public class CmdLine {
    private final List<String> cmd = new ArrayList<String>();

    /**
     * @param exe the executable
     * @param split whether the executable string may carry its own arguments, split at spaces
     */
    public CmdLine(String exe, boolean split) {
        if (split) {
            for (String part : exe.trim().split("\\s+")) {
                cmd.add(part);
            }
        } else {
            cmd.add(exe);
        }
    }

    public CmdLine addArgument(String arg) {
        cmd.add(arg);
        return this;
    }

    public List<String> toCmd() {
        return new ArrayList<String>(cmd);
    }
}
