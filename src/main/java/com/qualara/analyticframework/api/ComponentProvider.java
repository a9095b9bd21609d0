package com.qualara.analyticframework.api;

import com.qualara.analyticframework.componentapi.AnalyticComponent;

/**
 * The analytic components deployed in this server.
 */
public interface ComponentProvider {

    /** The component, or null when none is deployed under these ids. */
    AnalyticComponent getComponent(String moduleId, String componentId);

    Iterable<AnalyticComponent> getDeployedComponents();
}
