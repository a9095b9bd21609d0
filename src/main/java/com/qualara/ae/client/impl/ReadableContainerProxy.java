/*
 * Gives read access to a container kept in a FileSystemProvider by working on a local copy. open
 * copies the stored file into a fresh temp folder and opens a ZipReadContainer there, and every
 * read method delegates to that container. Until open succeeds, and again after close, the read
 * methods throw IllegalStateException. Each open must be matched by exactly one close, which
 * closes the delegate and deletes the temp folder.
 */
package com.qualara.ae.client.impl;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.localclient.FileHelpers;
import com.qualara.analyticframework.api.container.ContainerReadEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.container.zip.ZipReadContainer;
import com.qualara.utilities.io.FileUtils;
import com.qualara.utilities.path.Path;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ReadableContainerProxy implements ReadableContainer {

    private static final Logger log = Logger.getLogger(ReadableContainerProxy.class);

    private final Path fullPath;
    private final FileSystemProvider fs;

    // local working copy
    private String localTempPath = null;

    // actual interface implementation
    private ZipReadContainer realContainer = null;

    public ReadableContainerProxy(Path fullPath, FileSystemProvider fs) {
        this.fullPath = fullPath;
        this.fs = fs;
    }

    /**
     * Calling close on a container that was never opened, or calling it a second time, throws
     * IllegalStateException.
     */
    public void close() throws IOException {
        if (log.isEnabledFor(Level.INFO)) {
            log.info("Close container " + fullPath + " and delete  " + localTempPath);
        }

        if (realContainer != null) {
            realContainer.close();
            realContainer = null;
            if (localTempPath != null) {
                // The temp folder is deleted only after the delegate has been closed.
                FileUtils.deleteFolder(new File(localTempPath));
                localTempPath = null;
            }
        } else {
            throw new IllegalStateException("The container was not opened or was closed multiple times");
        }
    }

    public void open() {
        // A second open closes the current container first, deleting its temp copy and ignoring
        // any IOException. It then throws, which leaves the proxy unopened.
        if (realContainer != null) {
            try {
                close();
            } catch (IOException e) {
            }
            throw new IllegalStateException("The container was opened multiple times");
        }
        
        // Each open gets a new temp path, so open copies never share a folder.
        localTempPath = LocalClientUtils.makeTempContainerPath().asString();

        if (log.isEnabledFor(Level.INFO)) {
            log.info("Open container " + fullPath + " on local path  " + localTempPath);
        }

        File f = new File( localTempPath );
        
        
        // The copy is done only if the path does not exist yet; an existing folder there is opened
        // as it is.
        if ( !f.exists()) {
            try {
                FileHelpers.copyContainerToLocal(fs.readFile(fullPath), localTempPath);
            } catch (RuntimeException e) {
                try {
                    FileUtils.deleteFolder(new File(localTempPath));
                } catch (Exception ignored) {
                }
                localTempPath = null;
                throw e;
            }
        }
        
        realContainer = new ZipReadContainer( localTempPath );
        realContainer.open();
    }

    public String getName() {
        // Like every accessor below, this one works only while the delegate is set.
        if (realContainer != null) {
            return realContainer.getName();
        }
        throw new IllegalStateException("Illegal usage of an unopened container");
    }

    public MetaData getMetaData() {
        if (realContainer != null) {
            return realContainer.getMetaData();
        }
        throw new IllegalStateException("Illegal usage of an unopened container");
    }

    public ContainerReadEntry getEntry(String key) {
        if (realContainer != null) {
            return realContainer.getEntry(key);
        }
        throw new IllegalStateException("Illegal usage of an unopened container");
    }

    public ContainerReadEntry getEntryByMimeType(String mimeType) {
        if (realContainer != null) {
            return realContainer.getEntryByMimeType(mimeType);
        }
        throw new IllegalStateException("Illegal usage of an unopened container");
    }

    public Set<String> getEntriesSet() {
        if (realContainer != null) {
            return realContainer.getEntriesSet();
        }
        throw new IllegalStateException("Illegal usage of an unopened container");
    }

    public InputStream asInputStream() {
        if (realContainer != null) {
            return realContainer.asInputStream();
        }
        throw new IllegalStateException("Illegal usage of an unopened container");
        
    }

}
