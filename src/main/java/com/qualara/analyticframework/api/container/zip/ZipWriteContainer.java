/*
 * Writes a container as a zip file: each entry becomes a zip entry whose comment holds its
 * attributes, and close() stores the container's attributes as the file comment. Calls go open(),
 * createEntry for each entry, closing each returned stream before the next, then close();
 * asReadableContainer reads the result back.
 */
package com.qualara.analyticframework.api.container.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.qualara.analyticframework.api.container.ContainerEntry;
import com.qualara.analyticframework.api.container.ContainerReadEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.WritableContainer;

/**
 * Writes a container as the zip file {@code location/name}: one zip entry per container entry,
 * the attributes of the container and of each entry kept in the zip comments.
 */
public class ZipWriteContainer implements WritableContainer {

    private final File file;
    private final MetaData metaData;
    /**
     * Null before open() and after close(); isOpen reports just this.
     */
    private ZipOutputStream out;

    public ZipWriteContainer(String name, String location, MetaData metaData) {
        this.file = new File(location, name);
        this.metaData = metaData;
    }

    @Override
    public void open() {
        try {
            // Creates missing parent folders so the file can be made in a new location.
            file.getAbsoluteFile().getParentFile().mkdirs();
            out = new ZipOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isOpen() {
        return out != null;
    }

    @Override
    public OutputStream createEntry(ContainerEntry entry) {
        return createEntry(entry.getName(), entry.getMetaData());
    }

    @Override
    public OutputStream createEntry(ContainerReadEntry entry) {
        return createEntry(entry.getName(), entry.getMetaData());
    }

    private OutputStream createEntry(String name, MetaData md) {
        ZipEntry e = new ZipEntry(name);
        // A null attribute set gives no comment.
        e.setComment(ZipMeta.toComment(md));
        try {
            out.putNextEntry(e);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        // The wrapper writes through to the zip stream, but its close only ends the current entry,
        // leaving the zip open for the next.
        return new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Passes the whole range in one call instead of FilterOutputStream's byte-by-byte
                // default.
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                ((ZipOutputStream) out).closeEntry();
            }
        };
    }

    @Override
    public void close() throws IOException {
        if (out != null) {
            // Must come before out.close(), which writes the end of the zip where the file comment
            // is kept.
            out.setComment(ZipMeta.toComment(metaData));
            out.close();
            // Clearing it makes a second close() a no-op.
            out = null;
        }
    }

    /** The written container for reading (after {@link #close()}). */
    public ZipReadContainer asReadableContainer() {
        return new ZipReadContainer(file.getPath());
    }
}
