package com.qualara.analyticframework.api;

import com.qualara.analyticframework.directorapi.ExecutionDirector;

/**
 * The execution directors deployed in this server.
 */
public interface DirectorProvider {

    Iterable<ExecutionDirector> getDeployedDirectors();
}
