package com.qualara.analyticframework.directorapi;

/**
 * Directs an execution made of several plans.
 */
public interface ExecutionDirector {

    DirectorDescriptor getDescriptor();
}
