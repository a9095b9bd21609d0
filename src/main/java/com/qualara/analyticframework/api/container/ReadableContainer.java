package com.qualara.analyticframework.api.container;

import java.io.Closeable;
import java.io.InputStream;
import java.util.Set;

/** A container of named entries that can be read; {@link #open()} before use, close after. */
public interface ReadableContainer extends Closeable {

    void open();

    String getName();

    MetaData getMetaData();

    /** The entry of that name, or null. */
    ContainerReadEntry getEntry(String name);

    /** The first entry whose "mime-type" attribute is that type, or null. */
    ContainerReadEntry getEntryByMimeType(String mimeType);

    Set<String> getEntriesSet();

    /** The whole container as a stream of bytes. */
    InputStream asInputStream();
}
