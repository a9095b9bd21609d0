package com.qualara.analyticframework.api.container;

import java.io.Closeable;
import java.io.OutputStream;

/** A container being written: {@link #open()}, create entries, then close. */
public interface WritableContainer extends Closeable {

    void open();

    /** A stream for the bytes of a new entry; close it before creating the next entry. */
    OutputStream createEntry(ContainerEntry entry);

    /** A new entry with the name and attributes of an entry read from another container. */
    OutputStream createEntry(ContainerReadEntry entry);
}
