package com.qualara.analyticframework.api.pull;

/** A named stream of containers. */
public interface ContainerChannel {

    String getName();

    ContainerIterator getContainerIterator();
}
