package com.qualara.utilities.io;

import com.qualara.utilities.functional.Function1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Stream helpers.
 */
public final class IOUtils {

    private IOUtils() { }

    /** Closes each non-null closeable, ignoring errors. */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    // quiet by contract
                }
            }
        }
    }

    /** Closes each non-null closeable of the collection, ignoring errors. */
    public static void close(Collection<? extends Closeable> closeables) {
        if (closeables != null) {
            close(closeables.toArray(new Closeable[0]));
        }
    }

    /** Copies in to out; closes both when closeStreams is true (also on failure). */
    public static long copyStream(InputStream in, OutputStream out, int bufferSize, boolean closeStreams) {
        long total = 0;
        try {
            byte[] buf = new byte[bufferSize > 0 ? bufferSize : 8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                total += n;
            }
            out.flush();
        } catch (IOException e) {
            throw new RuntimeIOException(e);
        } finally {
            if (closeStreams) {
                close(in, out);
            }
        }
        return total;
    }

    /** All the bytes of in; the stream is closed. */
    public static byte[] toRawBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out, 8192, true);
        return out.toByteArray();
    }

    /** The content of in as UTF-8 text; the stream is closed. */
    public static String stringify(InputStream in) {
        return new String(toRawBytes(in), StandardCharsets.UTF_8);
    }

    public static InputStream stringToInputStream(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the stream to file (replacing it); the stream is closed. */
    public static void writeFile(File file, InputStream in) {
        try {
            copyStream(in, new FileOutputStream(file), 8192, true);
        } catch (IOException e) {
            close(in);
            throw new RuntimeIOException(e);
        }
    }

    public static void writeFile(File file, byte[] data) {
        writeFile(file, new ByteArrayInputStream(data));
    }

    /** Applies f to the resource and closes it afterwards, whatever happens. */
    public static <C extends Closeable, R> R safe(C resource, Function1<C, R> f) {
        try {
            return f.apply(resource);
        } finally {
            close(resource);
        }
    }

    /**
     * Reads a byte order mark, if any, and gives its charset name (or null). The stream must support
     * mark/reset; it is left just after the mark, or where it was when there is none.
     */
    public static String readBOMCharset(InputStream in) {
        try {
            in.mark(4);
            int[] b = new int[4];
            for (int i = 0; i < 4; i++) {
                b[i] = in.read();
            }
            in.reset();
            String cs = null;
            int skip = 0;
            if (b[0] == 0xEF && b[1] == 0xBB && b[2] == 0xBF) {
                cs = "UTF-8"; skip = 3;
            } else if (b[0] == 0x00 && b[1] == 0x00 && b[2] == 0xFE && b[3] == 0xFF) {
                cs = "UTF-32BE"; skip = 4;
            } else if (b[0] == 0xFF && b[1] == 0xFE && b[2] == 0x00 && b[3] == 0x00) {
                cs = "UTF-32LE"; skip = 4;
            } else if (b[0] == 0xFE && b[1] == 0xFF) {
                cs = "UTF-16BE"; skip = 2;
            } else if (b[0] == 0xFF && b[1] == 0xFE) {
                cs = "UTF-16LE"; skip = 2;
            }
            for (int i = 0; i < skip; i++) {
                in.read();
            }
            return cs;
        } catch (IOException e) {
            throw new RuntimeIOException(e);
        }
    }
}
