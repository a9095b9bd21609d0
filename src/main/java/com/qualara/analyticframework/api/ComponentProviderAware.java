package com.qualara.analyticframework.api;

/**
 * A configuration that names the components a stream runs with.
 */
public interface ComponentProviderAware {

    ComponentProvider getComponentProvider();
}
