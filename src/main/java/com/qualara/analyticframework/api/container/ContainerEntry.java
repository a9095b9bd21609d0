package com.qualara.analyticframework.api.container;

/** The name and attributes of an entry to create in a writable container. */
public class ContainerEntry {

    private final String name;
    private final MetaData metaData;

    public ContainerEntry(String name, MetaData metaData) {
        this.name = name;
        this.metaData = metaData;
    }

    public String getName() {
        return name;
    }

    public MetaData getMetaData() {
        return metaData;
    }
}
