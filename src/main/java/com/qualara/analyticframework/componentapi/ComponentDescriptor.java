/*
 * Extends the artifact description with what identifies, explains and configures an analytic
 * component.
 */
package com.qualara.analyticframework.componentapi;

import com.qualara.analyticframework.api.ArtifactDescriptor;
import com.qualara.analyticframework.api.parameters.Parameters;

/**
 * Describes an analytic component.
 */
public interface ComponentDescriptor extends ArtifactDescriptor {

    String getComponentId();

    String getDescription();

    String getCopyright();

    /**
     * The parameters a caller may set for this component.
     */
    Parameters getSupportedParameters();
}
