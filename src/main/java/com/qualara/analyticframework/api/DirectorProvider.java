package com.qualara.analyticframework.api;

import com.qualara.analyticframework.directorapi.ExecutionDirector;

/**
 * The execution directors deployed in this server.
 */
public interface DirectorProvider {

    Iterable<ExecutionDirector> getDeployedDirectors();

    /** The deployed director with these module and director ids; null when there is none. */
    default ExecutionDirector getDirector(String moduleId, String directorId) {
        for (ExecutionDirector d : getDeployedDirectors()) {
            if (d.getDescriptor().getModuleId().equals(moduleId) && d.getDescriptor().getDirectorId().equals(directorId)) {
                return d;
            }
        }
        return null;
    }
}
