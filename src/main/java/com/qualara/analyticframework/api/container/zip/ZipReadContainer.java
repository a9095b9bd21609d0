/*
 * Reads a zip file as a container: zip entries are its entries, and ZipMeta parses the zip file
 * and entry comments back into attributes. open() creates the ZipFile that getMetaData, getEntry,
 * getEntryByMimeType and getEntriesSet read through, so they need open() first; getName and
 * asInputStream use only the path.
 */
package com.qualara.analyticframework.api.container.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.qualara.analyticframework.api.container.ContainerReadEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.ReadableContainer;

/** A container stored as a local zip file (see {@link ZipWriteContainer}). */
public class ZipReadContainer implements ReadableContainer {

    private final File file;
    /**
     * Null before open() and after close().
     */
    private ZipFile zip;

    public ZipReadContainer(String path) {
        this.file = new File(path);
    }

    @Override
    public void open() {
        try {
            zip = new ZipFile(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (zip != null) {
            zip.close();
            // Clearing it makes a second close() do nothing.
            zip = null;
        }
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public MetaData getMetaData() {
        // A zip without a comment gives empty attributes; parsed keys come back sorted, not in
        // written order.
        return ZipMeta.fromComment(zip.getComment());
    }

    @Override
    public ContainerReadEntry getEntry(String name) {
        final ZipEntry e = zip.getEntry(name);
        if (e == null) {
            return null;
        }
        // The entry keeps using the shared ZipFile, so getData works only while the container is
        // open.
        return new ContainerReadEntry(name, ZipMeta.fromComment(e.getComment())) {
            @Override
            public InputStream getData() {
                try {
                    return zip.getInputStream(e);
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
        };
    }

    @Override
    public ContainerReadEntry getEntryByMimeType(String mimeType) {
        for (String name : getEntriesSet()) {
            ContainerReadEntry e = getEntry(name);
            // Goes through the entries in zip order, parsing each entry's comment, until one
            // matches.
            if (mimeType.equals(e.getMetaData().getAttribute("mime-type"))) {
                return e;
            }
        }
        return null;
    }

    @Override
    public Set<String> getEntriesSet() {
        // A linked set keeps the names in the order the zip lists them.
        Set<String> names = new LinkedHashSet<String>();
        for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
            names.add(en.nextElement().getName());
        }
        return names;
    }

    @Override
    public InputStream asInputStream() {
        try {
            // Reads the raw zip bytes from disk whether or not the container is open; the caller
            // closes the stream.
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
