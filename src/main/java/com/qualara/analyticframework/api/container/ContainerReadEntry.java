package com.qualara.analyticframework.api.container;

import java.io.InputStream;

/** An entry of a container that can be read. */
public abstract class ContainerReadEntry {

    private final String name;
    private final MetaData metaData;

    public ContainerReadEntry(String name, MetaData metaData) {
        this.name = name;
        this.metaData = metaData;
    }

    public String getName() {
        return name;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    /** A new stream over the entry's bytes; the caller closes it. */
    public abstract InputStream getData();
}
