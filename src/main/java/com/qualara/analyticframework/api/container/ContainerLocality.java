package com.qualara.analyticframework.api.container;

/** A named container and where it is. */
public interface ContainerLocality {

    String getName();

    /** The location (a path or URI) of the container. */
    String getLocation();
}
