package com.qualara.analyticframework.api;

/** Describes a deployed component or director. */
public interface ArtifactDescriptor {

    String getModuleId();

    String getVendor();

    String getVersion();
}
