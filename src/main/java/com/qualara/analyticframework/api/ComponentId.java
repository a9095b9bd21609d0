package com.qualara.analyticframework.api;

/** Names a component kind: its module and its component id within the module. */
public interface ComponentId {

    String getModuleId();

    String getComponentId();
}
