package com.qualara.ae.pyspark.submit;

import java.io.IOException;
import java.net.ServerSocket;

import com.qualara.utilities.io.RuntimeIOException;

/**
 * Helpers of the python runs.
 */
public class ShellUtils {

    /** A TCP port free on this machine at the time of the call. */
    public static int findAvaiblePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeIOException(e);
        }
    }
}
