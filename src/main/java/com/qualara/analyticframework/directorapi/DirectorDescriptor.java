/*
 * Extends the artifact description with what identifies, explains and configures an execution
 * director.
 */
package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.api.ArtifactDescriptor;
import com.qualara.analyticframework.api.parameters.Parameters;

/**
 * Describes an execution director.
 */
public interface DirectorDescriptor extends ArtifactDescriptor {

    String getDirectorId();

    String getDescription();

    String getCopyright();

    /**
     * The parameters this director supports, of the kind passed to ExecutionDirector.init.
     */
    Parameters getSupportedParameters();
}
