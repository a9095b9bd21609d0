package com.qualara.ae.filesystem;

import java.io.InputStream;

/**
 * An input stream over a range of a file that knows where it stands.
 */
public abstract class FsInputStream extends InputStream {

    /** Offset in the file of the next byte to read. */
    public abstract long getPos();

    /** Offset in the file of the last byte of the range. */
    public abstract long getEndPos();
}
